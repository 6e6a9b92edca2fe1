/*
 * Retrofit definition of the payment gateway call; VipUtil.queryTradeStatus builds a client on
 * BASE_URL and posts a signed form here.
 */
package make.more.r2d2.cellular_z.vip;

import java.util.LinkedHashMap;

import make.more.r2d2.cellular_z.pojo.TrResult;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PayApi {
    String BASE_URL = "https://pay.trsoft.xin/";

    @POST("order/trpayGetWay")
    @FormUrlEncoded
    Call<TrResult> getPayGateway(@FieldMap LinkedHashMap<String, String> map);
}
