package make.more.r2d2.cellular;

/**
 * Reads a Chinese SIM's ICCID (89 86 ...): operator, issuing province or area code, year, card
 * maker and, for China Mobile, the first digits of the number; other operators' codes give only
 * an empty info. Layouts:
 * China Mobile 8986 00 M F SS YY G ... (M number block, F its next digit, SS province, G maker);
 * China Unicom 8986 01 YY M H AAA ... P (AAA area code, the last character the maker);
 * China Telecom 8986 03 M YY HHH ... (HHH area code).
 */
public class IccidAnalyser {

    public static class IccidInfo {
        public String msisdn, operator, province, city, year, supplier;
    }

    /** Number blocks of M = 0..9, A..E. */
    private static final String[] CMCC_BLOCKS = {"159", "158", "150", "151", "134", "135", "136", "137",
            "138", "139", "157", "188", "152", "147", "187"};
    /** Provinces of SS = 01..31. */
    private static final String[] CMCC_PROVINCES = {"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林",
            "黑龙江", "上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东",
            "广西", "海南", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "重庆"};
    /** Card makers of G = 0..9, A. */
    private static final String[] CMCC_SUPPLIERS = {"雅斯拓", "金普斯", "武汉天喻", "江西捷德", "东信和平",
            "大唐微电子", "航天九州通", "北京握奇", "东方英卡", "北京华虹", "上海柯斯"};
    /** China Unicom card makers by letter. */
    private static final String CUCC_SUPPLIERS = "A东方英卡 B布尔 C上海柯斯 D欧贝特 E东信和平 G金普斯 H北京华虹 "
            + "J江西捷德 S斯伦贝谢 T大唐电信 W北京握奇 Y武汉天喻 ";

    /** null unless the ICCID is Chinese (starts 8986) and long enough to read. */
    public static IccidInfo analyse(String iccid) {
        if (iccid == null || iccid.length() < 19 || !iccid.startsWith("8986")) {
            return null;
        }
        iccid = iccid.toUpperCase();
        IccidInfo info = new IccidInfo();
        String op = iccid.substring(4, 6);
        if (op.matches("00|02|04|07")) {
            info.operator = "中国移动";
            int block = Character.digit(iccid.charAt(6), 16);
            if (block >= 0 && block < CMCC_BLOCKS.length && Character.isDigit(iccid.charAt(7))) {
                info.msisdn = CMCC_BLOCKS[block] + iccid.charAt(7) + "*******";
            }
            int province = parse(iccid.substring(8, 10));
            info.province = province >= 1 && province <= CMCC_PROVINCES.length ? CMCC_PROVINCES[province - 1] : null;
            info.year = year(iccid.substring(10, 12));
            int supplier = Character.digit(iccid.charAt(12), 16);
            info.supplier = supplier >= 0 && supplier < CMCC_SUPPLIERS.length ? CMCC_SUPPLIERS[supplier] : null;
        } else if (op.matches("01|06|09")) {
            info.operator = "中国联通";
            info.year = year(iccid.substring(6, 8));
            info.city = areaCode(iccid.substring(10, 13));
            int at = iccid.length() > 19 ? CUCC_SUPPLIERS.indexOf(iccid.charAt(19)) : -1;
            info.supplier = at >= 0 ? CUCC_SUPPLIERS.substring(at + 1, CUCC_SUPPLIERS.indexOf(' ', at)) : null;
        } else if (op.matches("03|11")) {
            info.operator = "中国电信";
            info.year = year(iccid.substring(7, 9));
            info.city = areaCode(iccid.substring(9, 12));
        }
        return info;
    }

    private static int parse(String digits) {
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String year(String yy) {
        return parse(yy) >= 0 ? "20" + yy : null;
    }

    /** The trunk code with its leading 0: "023" stays, "571" gives "0571". */
    private static String areaCode(String digits) {
        return parse(digits) < 0 ? null : digits.startsWith("0") ? digits : "0" + digits;
    }
}
