// Stand-in for the Mapbox Maps SDK style expressions: an operator with its arguments, as in the
// style spec (["get", key], ["literal", value], ["==", a, b], ["any", ...]); nothing evaluates them.
package com.mapbox.maps.extension.style.expressions.generated

class Expression private constructor(val operator: String, val arguments: List<Any>) {
    companion object {
        fun get(key: String) = Expression("get", listOf(key))
        fun literal(value: String) = Expression("literal", listOf(value))
        fun eq(left: Expression, right: Expression) = Expression("==", listOf(left, right))
        fun any(vararg expressions: Expression) = Expression("any", expressions.toList())
    }
}
