package make.more.r2d2.cellular_z.admob;

/**
 * Each id must be for the ad format its loader requests: app open, rewarded, or rewarded
 * interstitial.
 */
public interface AdUnitIds {

    String APP_OPEN_AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID"; // 每次打开应用时弹出广告
    String JSON_REWARDED_AD_UNIT_ID = "YOUR_JSON_REWARDED_AD_UNIT_ID"; // 打开 json 用广告
    String CSV_REWARDED_INTERSTITIAL_AD_UNIT_ID = "YOUR_CSV_REWARDED_INTERSTITIAL_AD_UNIT_ID"; // 打开 csv 用广告
}
