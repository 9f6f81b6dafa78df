/*
 * Parses a push message's data map into typed fields and decides whether the message targets this
 * device. The constructor copies non-empty entries and parses the intent JSON into an IntentBean.
 * It turns the alarmType digits into LED, sound and vibration flags. When a postFilter array is
 * present, it checks the filter against the app version, country, language and device id from
 * Machine, plus a random draw. setDefaultFilter first marks as matched each dimension the filter
 * text never names. Each rule then sets its own flag or returns early, and the outcome is stored
 * in mIsMatchFilter.
 */
package com.tortetix.firebasesdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.tortetix.firebasesdk.utils.LogUtil;
import com.tortetix.http.common.Machine;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type MessagingBean bean.
 */
public class MessagingBean {

    /**
     * The constants LAYOUT_TEXT
     */
    public final String LAYOUT_TEXT = "1";

    /**
     * The constant LAYOUT_ICON
     */
    public final String LAYOUT_ICON = "2";

    /**
     * 通知类的消息
     */
    public final String MESSAGE_TYPE_NOTIFICATION = "1";

    /**
     * 自定义消息
     */
    public final String MESSAGE_TYPE_CUSTOM = "2";

    /**
     * ping类型消息
     */
    public final String MESSAGE_TYPE_PING = "3";

    /**
     * Stays null when the map has no non-empty id; the messaging service then skips reporting the
     * message.
     */
    private String mId;

    /**
     * Compared against the MESSAGE_TYPE_ constants by the messaging service, and null when the
     * entry is absent.
     */
    private String mType;

    private String mLayout;

    /**
     * Parsed form of mIntentString; it stays null when there is no intent entry or the text is not
     * a JSON object.
     */
    private IntentBean mIntentBean;
    /**
     * Raw intent text, kept only for toString.
     */
    private String mIntentString;
    private String mIcon;
    private String mTitle;
    private String mContent;
    private String mExtra;
    /**
     * Raw alarmType text whose digits set the three flags below.
     */
    private String mAlarmType;

    private boolean isLedEnable = false;

    private boolean isSoundEnable = false;

    private boolean isVibrationEnable = false;

    /**
     * True when the message carries no postFilter, or when every dimension of its postFilter
     * matches this device.
     */
    private boolean mIsMatchFilter = false;

    /**
     * Per-dimension results of the postFilter check. Each starts false and becomes true either in
     * setDefaultFilter, when the filter text never names the dimension, or through a rule that
     * matches.
     */
    private boolean mIsMatchVersion = false;
    private boolean mIsMatchCountry = false;
    private boolean mIsMatchLang = false;
    private boolean mIsMatchPrime = false;
    private boolean mIsMatchRnd = false;


    /**
     * Target described by the message's intent JSON: an int type, an action and a bundle string,
     * each left at its default when its key is missing.
     */
    public static class IntentBean {
        private int mType;
        private String mAction;
        private String mBundle;

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            mType = type;
        }

        public String getAction() {
            return mAction;
        }

        public void setAction(String action) {
            this.mAction = action;
        }

        public void setBundle(String bundle) {
            this.mBundle = bundle;
        }

        public String getBundle() {
            return mBundle;
        }
    }

    /**
     * Instantiates a new MessagingBean bean.
     *
     * @param data    the data
     * @param context the context
     */
    public MessagingBean(Map<String, String> data, Context context) {
        // A null map leaves every field at its default, including mIsMatchFilter as false.
        if (data != null) {
            // Each key is copied only when non-empty, so an empty value leaves the field null, the
            // same as an absent key.
            if (!TextUtils.isEmpty(data.get("id"))) {
                mId = data.get("id");
            }

            if (!TextUtils.isEmpty(data.get("title"))) {
                mTitle = data.get("title");
            }

            if (!TextUtils.isEmpty(data.get("content"))) {
                mContent = data.get("content");
            }

            if (!TextUtils.isEmpty(data.get("layout"))) {
                mLayout = data.get("layout");
            }

            if (!TextUtils.isEmpty(data.get("type"))) {
                mType = data.get("type");
            }

            if (!TextUtils.isEmpty(data.get("intent"))) {
                mIntentString = data.get("intent");
                try {
                    // Malformed intent text throws here, before the IntentBean is created, and the
                    // catch below leaves mIntentBean null without affecting later fields.
                    JSONObject intentJson = new JSONObject(mIntentString);
                    mIntentBean = new IntentBean();
                    // optInt gives 0 when the type is missing or not numeric.
                    mIntentBean.setType(intentJson.optInt("type"));
                    // opt returns null only for a missing key, so an action given as an empty
                    // string is still stored.
                    if (intentJson.opt("action") != null) {
                        mIntentBean.setAction(intentJson.optString("action"));
                    }
                    if (intentJson.opt("bundle") != null) {
                        mIntentBean.setBundle(intentJson.getString("bundle"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(String.valueOf(e));
                }
            }

            if (!TextUtils.isEmpty(data.get("extra"))) {
                mExtra = data.get("extra");
            }

            if (!TextUtils.isEmpty(data.get("alarmType"))) {
                mAlarmType = data.get("alarmType");
                // Digits are matched anywhere in the text, so "13" enables LED and vibration, and
                // "3,2" enables sound and vibration.
                if (mAlarmType.contains("1")) {
                    isLedEnable = true;
                }
                if (mAlarmType.contains("2")) {
                    isSoundEnable = true;
                }
                if (mAlarmType.contains("3")) {
                    isVibrationEnable = true;
                }
            }

            if (!TextUtils.isEmpty(data.get("icon"))) {
                mIcon = data.get("icon");
            }

            if (!TextUtils.isEmpty(data.get("postFilter"))) {
                // With a postFilter but no context, no check runs and mIsMatchFilter stays false.
                if (context != null) {
                    try {
                        // Device values are read once, before the loop, and reused by every rule.
                        int versionCode = Machine.getAppVersion(context);
                        String country = Machine.getCountry(context);
                        String language = Machine.getLanguage(context);
                        String did = Machine.getDeviceId(context);
                        // Text that is not a JSON array throws a JSONException, which is caught at
                        // the end and leaves the message unmatched.
                        JSONArray filterArray = new JSONArray(data.get("postFilter"));

                        // Runs before any rule, so dimensions without a rule already count as
                        // matched. For example, a filter holding only a version rule has country,
                        // lang, prime and rnd set true here.
                        setDefaultFilter(data.get("postFilter"));

                        for (int i = 0; i < filterArray.length(); i++) {
                            JSONObject filterJson = filterArray.optJSONObject(i);
                            // Entries that are not objects or have no type are skipped, and a type
                            // other than the five handled sets nothing.
                            if (filterJson != null && !TextUtils.isEmpty(filterJson.optString("type"))) {
                                if (filterJson.optString("type").equals("version")) {
                                    if (!TextUtils.isEmpty(filterJson.optString("include"))) {
                                        // Inclusion looks for the decimal version code among
                                        // the numbers listed, so an include of "112,130" holds
                                        // 112 and 130 but not 12; exclusion reads the same way.
                                        if (!Arrays.asList(filterJson.optString("include").split("\\D+")).contains(String.valueOf(versionCode))) {
                                            // A failing include ends the whole check here; like
                                            // every early return below, it leaves mIsMatchFilter
                                            // false whatever later rules would say.
                                            mIsMatchVersion = false;
                                            return;
                                        } else {
                                            // The range applies only when min and max are both
                                            // non-zero, and it is inclusive. With min 100 and max
                                            // 200, version 150 passes and 201 fails. With only min
                                            // set, no range is checked.
                                            if (filterJson.optInt("min", 0) != 0 && filterJson.optInt("max", 0) != 0) {
                                                if (versionCode < filterJson.optInt("min") || versionCode > filterJson.optInt("max")) {
                                                    mIsMatchVersion = false;
                                                    return;
                                                } else {
                                                    if (!TextUtils.isEmpty(filterJson.optString("exclude"))) {
                                                        if (Arrays.asList(filterJson.optString("exclude").split("\\D+")).contains(String.valueOf(versionCode))) {
                                                            mIsMatchVersion = false;
                                                            return;
                                                        } else {
                                                            mIsMatchVersion = true;
                                                        }
                                                    } else {
                                                        mIsMatchVersion = true;
                                                    }
                                                }
                                            } else {
                                                // With the include matched but no complete range,
                                                // only the exclusion list decides.
                                                if (!TextUtils.isEmpty(filterJson.optString("exclude"))) {
                                                    if (!Arrays.asList(filterJson.optString("exclude").split("\\D+")).contains(String.valueOf(versionCode))) {
                                                        mIsMatchVersion = true;
                                                    } else {
                                                        // This exclusion sets false without returning, so
                                                        // the loop goes on and the final conjunction still
                                                        // rejects the message.
                                                        mIsMatchVersion = false;
                                                    }
                                                } else {
                                                    mIsMatchVersion = true;

                                                }
                                            }

                                        }

                                    } else {
                                        // Without an include list, the version rule checks only
                                        // the optional range and exclusion, in the same way as the
                                        // branch above.
                                        if (filterJson.optInt("min", 0) != 0 && filterJson.optInt("max", 0) != 0) {
                                            if (versionCode < filterJson.optInt("min") || versionCode > filterJson.optInt("max")) {
                                                mIsMatchVersion = false;
                                                return;
                                            } else {
                                                if (!TextUtils.isEmpty(filterJson.optString("exclude"))) {
                                                    if (Arrays.asList(filterJson.optString("exclude").split("\\D+")).contains(String.valueOf(versionCode))) {
                                                        mIsMatchVersion = false;
                                                        return;
                                                    } else {
                                                        mIsMatchVersion = true;
                                                    }
                                                } else {
                                                    mIsMatchVersion = true;
                                                }
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(filterJson.optString("exclude"))) {
                                                if (!Arrays.asList(filterJson.optString("exclude").split("\\D+")).contains(String.valueOf(versionCode))) {
                                                    mIsMatchVersion = true;
                                                } else {
                                                    mIsMatchVersion = false;
                                                }
                                            } else {
                                                mIsMatchVersion = true;

                                            }
                                        }
                                    }

                                } else if (filterJson.optString("type").equals("country")) {
                                    if (!TextUtils.isEmpty(filterJson.optString("include"))) {
                                        // Country include and exclude are substring tests on the
                                        // whole text, so an include of "US,GB" matches the country
                                        // "US". The failing paths return without setting
                                        // mIsMatchCountry.
                                        if (!filterJson.optString("include").contains(country)) {
                                            return;
                                        } else {
                                            if (!TextUtils.isEmpty(filterJson.optString("exclude"))) {
                                                if (filterJson.optString("exclude").contains(country)) {
                                                    return;
                                                } else {
                                                    mIsMatchCountry = true;
                                                }
                                            } else {
                                                mIsMatchCountry = true;
                                            }

                                        }

                                    } else {
                                        if (!TextUtils.isEmpty(filterJson.optString("exclude"))) {
                                            if (filterJson.optString("exclude").contains(country)) {
                                                return;
                                            } else {
                                                mIsMatchCountry = true;
                                            }
                                        } else {
                                            mIsMatchCountry = true;
                                        }
                                    }

                                } else if (filterJson.optString("type").equals("lang")) {
                                    if (!TextUtils.isEmpty(filterJson.optString("include"))) {
                                        // Language uses the same substring tests as country,
                                        // against the value from Machine.getLanguage.
                                        if (!filterJson.optString("include").contains(language)) {
                                            return;
                                        } else {
                                            if (!TextUtils.isEmpty(filterJson.optString("exclude"))) {
                                                if (filterJson.optString("exclude").contains(language)) {
                                                    return;
                                                } else {
                                                    mIsMatchLang = true;
                                                }
                                            } else {
                                                mIsMatchLang = true;
                                            }
                                        }

                                    } else {
                                        if (!TextUtils.isEmpty(filterJson.optString("exclude"))) {
                                            if (filterJson.optString("exclude").contains(language)) {
                                                return;
                                            } else {
                                                mIsMatchLang = true;
                                            }
                                        } else {
                                            mIsMatchLang = true;
                                        }
                                    }
                                } else if (filterJson.optString("type").equals("did")) {
                                    // A missing or zero prime skips the rule. mIsMatchPrime then
                                    // stays false, because setDefaultFilter saw "did", and the
                                    // message is rejected.
                                    if (filterJson.optInt("prime", 0) != 0) {
                                        // The device id is read as a hexadecimal number, reduced
                                        // modulo prime and checked against the inclusive min..max,
                                        // where a missing bound counts as 0. For example, id "1f"
                                        // is 31, 31 modulo 7 is 3, and 3 passes min 0 and max 3.
                                        // The result is the same on every delivery to a given
                                        // device.
                                        int didParam = new BigInteger(did, 16).remainder(BigInteger.valueOf(filterJson.optInt("prime"))).intValue();
                                        if (didParam < filterJson.optInt("min") || didParam > filterJson.optInt("max")) {
                                            return;
                                        } else {
                                            mIsMatchPrime = true;
                                        }
                                    }
                                } else if (filterJson.optString("type").equals("rnd")) {
                                    if (filterJson.optInt("prime", 0) != 0) {
                                        int prime = filterJson.optInt("prime");
                                        // A fresh draw from 0 to prime minus 1 is made for each
                                        // message. With prime 100, min 0 and max 9, about one
                                        // message in ten passes, and the same device can pass once
                                        // and fail the next time.
                                        int rnd = new Random().nextInt(prime);
                                        if (rnd < filterJson.optInt("min") || rnd > filterJson.optInt("max")) {
                                            return;
                                        } else {
                                            mIsMatchRnd = true;
                                        }
                                    }
                                }
                            }

                        }
                        // Reached only when no rule returned; the message matches when every
                        // dimension does.
                        mIsMatchFilter = mIsMatchVersion && mIsMatchCountry && mIsMatchLang && mIsMatchPrime && mIsMatchRnd;

                    } catch (JSONException e) {
                        // Only JSON errors are caught here; flags already set remain, but
                        // mIsMatchFilter stays false.
                        e.printStackTrace();
                    }
                }
            } else {
                // A message without postFilter matches every device.
                mIsMatchFilter = true;
            }
        }
    }

    /**
     * Finds unconstrained dimensions by searching the raw filter text instead of the parsed types,
     * so a name that appears anywhere in the text, even inside a value, counts as a rule for that
     * dimension.
     */
    private void setDefaultFilter(String filterString) {
        if (!filterString.contains("version")) {
            mIsMatchVersion = true;
        }
        if (!filterString.contains("country")) {
            mIsMatchCountry = true;
        }
        if (!filterString.contains("lang")) {
            mIsMatchLang = true;
        }
        if (!filterString.contains("did")) {
            mIsMatchPrime = true;
        }
        if (!filterString.contains("rnd")) {
            mIsMatchRnd = true;
        }
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return mId;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public String getType() {
        return mType;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * Gets layout.
     *
     * @return the layout
     */
    public String getLayout() {
        return mLayout;
    }

    /**
     * Sets layout.
     *
     * @param layout the layout
     */
    public void setLayout(String layout) {
        mLayout = layout;
    }

    /**
     * Gets intent.
     *
     * @return the intent
     */
    public IntentBean getIntent() {
        return mIntentBean;
    }

    /**
     * Sets intent.
     *
     * @param intent the intent
     */
    public void setIntent(IntentBean intent) {
        mIntentBean = intent;
    }

    /**
     * Gets icon.
     *
     * @return the icon
     */
    public String getIcon() {
        return mIcon;
    }

    /**
     * Sets icon.
     *
     * @param icon the icon
     */
    public void setIcon(String icon) {
        mIcon = icon;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Gets content.
     *
     * @return the content
     */
    public String getContent() {
        return mContent;
    }

    /**
     * Sets content.
     *
     * @param content the content
     */
    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Gets extra.
     *
     * @return the extra
     */
    public String getExtra() {
        return mExtra;
    }

    /**
     * Sets extra.
     *
     * @param extra the extra
     */
    public void setExtra(String extra) {
        mExtra = extra;
    }

    /**
     * Set true by an alarmType containing "2", as LED and vibration follow "1" and "3"; the
     * setters below override the parsed values.
     */
    public boolean isSoundEnable() {
        return isSoundEnable;
    }

    public void setSoundEnable(boolean soundEnable) {
        isSoundEnable = soundEnable;
    }

    public boolean isLedEnable() {
        return isLedEnable;
    }

    public void setLedEnable(boolean ledEnable) {
        isLedEnable = ledEnable;
    }

    public boolean isVibrationEnable() {
        return isVibrationEnable;
    }

    public void setVibrationEnable(boolean vibrationEnable) {
        isVibrationEnable = vibrationEnable;
    }

    /**
     * True when the message has no postFilter or its postFilter matches this device.
     */
    public boolean getIsMatchFilter() {
        return mIsMatchFilter;
    }

    @Override
    public String toString() {
        // Lists every field, including the constants and the per-dimension filter flags, so a
        // logged bean shows which dimension failed a filter.
        return "MessagingBean{" +
                "LAYOUT_TEXT='" + LAYOUT_TEXT + '\'' +
                ", LAYOUT_ICON='" + LAYOUT_ICON + '\'' +
                ", MESSAGE_TYPE_NOTIFICATION='" + MESSAGE_TYPE_NOTIFICATION + '\'' +
                ", MESSAGE_TYPE_CUSTOM='" + MESSAGE_TYPE_CUSTOM + '\'' +
                ", MESSAGE_TYPE_PING='" + MESSAGE_TYPE_PING + '\'' +
                ", mId='" + mId + '\'' +
                ", mType='" + mType + '\'' +
                ", mLayout='" + mLayout + '\'' +
                ", mIntentBean=" + mIntentBean +
                ", mIntentString='" + mIntentString + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mExtra='" + mExtra + '\'' +
                ", mAlarmType='" + mAlarmType + '\'' +
                ", isLedEnable=" + isLedEnable +
                ", isSoundEnable=" + isSoundEnable +
                ", isVibrationEnable=" + isVibrationEnable +
                ", mIsMatchFilter=" + mIsMatchFilter +
                ", mIsMatchVersion=" + mIsMatchVersion +
                ", mIsMatchCountry=" + mIsMatchCountry +
                ", mIsMatchLang=" + mIsMatchLang +
                ", mIsMatchPrime=" + mIsMatchPrime +
                ", mIsMatchRnd=" + mIsMatchRnd +
                '}';
    }
}
