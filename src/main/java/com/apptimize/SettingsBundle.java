/*
 * Reads a settings bundle from JSON into conditions, a RuleSet, Features and triggers, and writes
 * the same parts back in toJson. computeBucket hashes a user id, and an optional salt, through the
 * conditions in list order to get a stable bucket number. The bundle is also a tree node whose
 * children are its triggers, and a result source whose filters and primary items come from the
 * settings and features. Keys and log messages come from a string table that a static initializer
 * at the end of the class fills before any method runs.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A container for a bundle of settings.
 */
public class SettingsBundle implements ResultSource, TreeNode {
    /**
     * Read-only views over lists built in fromJson. The condition list also fixes the order in
     * which computeBucket hashes.
     */
    private final List<Condition> rules;
    private final RuleSet settings;
    private final Features features;
    private final List<Trigger> triggers;

    /**
     * Private: instances are only made by fromJson.
     */
    private SettingsBundle(List<Condition> rules, RuleSet settings, Features features, List<Trigger> triggers) {
        this.rules = Collections.unmodifiableList(rules);
        this.settings = settings;
        this.features = features;
        this.triggers = Collections.unmodifiableList(triggers);
    }

    /**
     * Creates a bundle from its JSON representation.
     *
     * @param bundleJson a JSON object.
     * @param sdkContext the context of the SDK that processes this bundle
     * @return an instance of {@code SettingsBundle}.
     */
    public static SettingsBundle fromJson(JSONObject bundleJson, SdkContext sdkContext) throws JSONException {
        List<Condition> conditions = new ArrayList<Condition>();
        // optJSONArray returns null when the key is absent, so a bundle without conditions gets an
        // empty list rather than an error.
        JSONArray rules = bundleJson.optJSONArray(strings[0]);
        if (rules != null) {
            for (int i = 0; i != rules.length(); ++i) {
                conditions.add(Condition.fromJson(rules.getJSONObject(i)));
            }
        }
        // Settings and features are read from the same top-level object, not from nested keys.
        RuleSet settings = RuleSet.fromJson(bundleJson, sdkContext);
        Features features = Features.fromJson(bundleJson, sdkContext);
        List<Trigger> triggers = new ArrayList<Trigger>();
        JSONArray triggersJson = bundleJson.optJSONArray(strings[1]);
        if (triggersJson != null) {
            for (int i = 0; i != triggersJson.length(); ++i) {
                triggers.add(Trigger.fromJson(triggersJson.getJSONObject(i), sdkContext));
            }
        }
        return new SettingsBundle(conditions, settings, features, triggers);
    }

    /**
     * Converts this object to its JSON form.
     *
     * @return a representation of this object as a {@link JSONObject}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // Empty condition and trigger lists are left out. fromJson reads a missing array as empty,
        // so the round trip keeps the meaning.
        if (!rules.isEmpty()) {
            JSONArray rulesJson = new JSONArray();
            for (Condition rule : rules) {
                rulesJson.put(rule.toJson());
            }
            result.put(strings[9], rulesJson);
        }
        settings.writeJson(result);
        features.writeJson(result);
        if (!triggers.isEmpty()) {
            JSONArray triggersJson = new JSONArray();
            for (Trigger trigger : triggers) {
                triggersJson.put(trigger.toJson());
            }
            result.put(strings[10], triggersJson);
        }
        return result;
    }

    /**
     * Calculate the bucket from 0 to 2^30 that this uid falls within based on a specific salt.
     * @param uid The user id you are bucketing with.
     * @param salt An additional salt to differentiate this bucket from others. If null then no
     *             additional salt is used.
     * @return The bucket the uid falls with or null if no bucket could be calculated.
     */
    public Integer computeBucket(String uid, String salt) {
        Integer result = null;
        // Without conditions there is nothing to hash, so the result is null.
        if (this.rules.isEmpty()) {
            Logger.info(logTag, strings[20]);
        } else {
            try {
                String logData = "";
                MessageDigest digest = MessageDigest.getInstance(strings[14]);
                // The salt pass runs before the uid pass, and both feed one outer digest, so
                // adding a salt changes every bucket.
                if (salt != null) {
                    logData = buildDigestInput(strings[18], salt.getBytes(strings[17]), digest);
                }
                // hexToBytes runs even when no condition is binary, so a uid that is not
                // even-length hex always ends in the IllegalArgumentException branch and a null
                // result.
                logData += buildDigestInput(uid, hexToBytes(uid), digest);

                byte[] hash = digest.digest();
                // Last four bytes of the hash read big-endian, keeping the low 30 bits.
                int offset = hash.length - 4;
                // Example: trailing bytes C1 02 03 04 form 0xC1020304, and masking with 0x3fffffff
                // clears the top two bits to give 0x01020304, which is 16909060. Results run from
                // 0 to 1073741823.
                int lowerBits = (hash[offset+3]&0xFF) << 0 | (hash[offset+2]&0xFF) << 8 | (hash[offset+1]&0xFF) << 16 | (hash[offset+0]&0xFF) << 24;
                int bucket = lowerBits & 0x3fffffff;
                result = bucket;
                Logger.info(logTag, strings[19] + logData + strings[16] + bucket);
            } catch (NoSuchAlgorithmException e) {
                // Every caught failure is logged and leaves the result null; callers have to
                // handle null.
                Logger.error(logTag, strings[12], e);
            } catch (UnsupportedEncodingException e) {
                Logger.error(logTag, strings[13], e);
            } catch (IllegalArgumentException e) {
                Logger.info(logTag, strings[11] + e.getMessage());
            } catch (RuleException e) {
                Logger.info(logTag, strings[15] + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Feeds one hash per condition into the outer digest: a text condition hashes its text bytes,
     * and a binary condition hashes byteUid. Any other condition type throws RuleException, which
     * aborts the whole bucket computation. In the salt pass, byteUid is the salt bytes and uid is
     * only a log label.
     */
    private String buildDigestInput(String uid, byte[] byteUid, MessageDigest digest)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, RuleException {
        String logData = "";
        MessageDigest conditionDigest = MessageDigest.getInstance(strings[7]);
        for (Condition condition : rules) {
            if (condition instanceof TextCondition) {
                String text = ((TextCondition) condition).getText();
                conditionDigest.update(text.getBytes(strings[6]));
                // digest() also resets conditionDigest, so each condition's hash depends only on
                // its own input, and the outer digest sees these hashes joined in condition order.
                digest.update(conditionDigest.digest());
                logData += text + strings[8];
            } else if (condition instanceof BinaryCondition) {
                conditionDigest.update(byteUid);
                digest.update(conditionDigest.digest());
                logData += uid + strings[4];
            } else {
                throw new RuleException(strings[5] + condition);
            }
        }
        return logData;
    }

    private static byte[] hexToBytes(String hex) {
        String clean = hex.replace("", "");
        int len = clean.length();
        // Odd lengths are rejected first, so the loop can always read two chars; for example "0a1"
        // fails here.
        if (len % 2 != 0) {
            throw new IllegalArgumentException(strings[3] + clean);
        }
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int h1 = hexDigit(clean.charAt(i));
            int h2 = hexDigit(clean.charAt(i + 1));
            if (h1 == -1 || h2 == -1) {
                throw new IllegalArgumentException(strings[2] + clean);
            }
            // Example: "4f" gives 4 * 16 + 15 = 79, and "ff" gives 255, which the byte cast stores
            // as -1.
            data[i / 2] = (byte) ((h1 * 16) + h2);
        }
        return data;
    }

    private static int hexDigit(char ch) {
        // Character.digit returns -1 for any char that is not a hex digit and accepts both letter
        // cases.
        return Character.digit(ch, 16);
    }

    @Override
    public List<TargetingCondition> getFilters() {
        return this.settings.getAll();
    }

    @Override
    public List<TargetingCondition> getPrimaryItems() {
        return this.features.getAll();
    }

    @Override
    public boolean accept(Visitor visitor) {
        // Only this node is visited; walking the trigger children is left to the visitor.
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Copies the triggers into a new list, so callers get a read-only snapshot.
        return Collections.unmodifiableList(new ArrayList<TreeNode>(this.triggers));
    }

    private static final String[] strings;
    private static final String logTag;
    static {
        String[] prefix = new String[21];
        prefix[19] = decode("");
        prefix[9] = decode("");
        prefix[17] = decode("");
        prefix[6] = decode("");
        prefix[20] = decode("");
        prefix[14] = decode("");
        prefix[15] = decode("");
        prefix[13] = decode("");
        prefix[18] = decode("");
        prefix[11] = decode("");
        prefix[10] = decode("");
        prefix[1] = decode("");
        prefix[4] = decode("");
        prefix[7] = decode("");
        prefix[0] = decode("");
        prefix[5] = decode("");
        prefix[2] = decode("");
        prefix[16] = decode("");
        prefix[8] = decode("");
        prefix[3] = decode("");
        prefix[12] = decode("");
        strings = prefix;
        // Log tag is the simple class name.
        logTag = SettingsBundle.class.getSimpleName();
    }

    // Strings are stored XOR-masked with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 121;
                    break;
            }
            // Same position-based XOR as FeatureRule, with different key values: index 3 is XORed
            // with 28.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
