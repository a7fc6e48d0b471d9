/*
 * Holds one experiment's parsed state as an immutable value: name, key, optional label, start and
 * end times, a Feature variant, a set of target ids, a type string and an overridden flag.
 * fromJson reads these from a JSON object, takes its times from the SdkContext clock, and hands
 * the variant to Feature.fromJson and the id list to parseTargetIds. withTimes and withTargetIds
 * return changed copies instead of mutating this object. toJson writes the fields back out under
 * keys taken from decodedStrings.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentSnapshot
{
  private static final String logTag = ExperimentSnapshot.class.getSimpleName();

  private final String name;
  private final String key;
  private final String label;
  private final long startTime;
  private final long endTime;
  private final Feature variant;
  /**
   * Kept exactly as passed to the constructor, which makes no copy; only withTargetIds builds a
   * set of its own.
   */
  private final Set<Long> targetIds;
  private final String type;
  /**
   * Boxed Boolean. fromJson and withTargetIds set it false, withTimes sets it true, and toJson
   * does not write it.
   */
  private final Boolean overridden;

  /**
   * Stores every argument as given, with no null checks and no copies.
   */
  public ExperimentSnapshot(String name,
                            String key,
                            String label,
                            long startTime,
                            long endTime,
                            Feature variant,
                            Set<Long> targetIds,
                            String type,
                            Boolean overridden) {
    this.name = name;
    this.key = key;
    this.label = label;
    this.startTime = startTime;
    this.endTime = endTime;
    this.variant = variant;
    this.targetIds = targetIds;
    this.type = type;
    this.overridden = overridden;
  }

  /**
   * Builds a snapshot from one experiment object. Missing optional fields fall back through
   * optLong and optString. getString and getJSONObject throw JSONException when the name, key or
   * variant field is absent, so the caller gets either a full snapshot or an exception.
   */
  public static ExperimentSnapshot fromJson(JSONObject source, SdkContext sdkContext) throws JSONException, ApptimizeException {
    boolean debugFlag = NamedRunnable.debugFlag;
    String label = null;
    // The label stays null unless the object has the label field and that field is not JSON null.
    if (source.has(decodedStrings[6]) && (!source.isNull(decodedStrings[8]))) {
      label = source.getString(decodedStrings[4]);
      if (debugFlag) {
        label = null;
      }
    }

    long resolvedStart = 0L;
    // optLong yields 0 for a missing or non-numeric field, and the boxed result is never null, so
    // longValue below always has a value to read.
    Long endTime = source.optLong(decodedStrings[3]);
    long endTs = source.optLong(decodedStrings[2]);
    // A nonzero value here makes the start the clock's current time, and zero takes the else
    // branch. Example: if this field is missing it reads as 0, so the start becomes resolve(the
    // field read into endTs, the decodedStrings[10] field), and each of those also counts as 0
    // when missing.
    if (endTime.longValue() != 0L) {
      resolvedStart = sdkContext.getClock().now();
      if (debugFlag) {
        resolvedStart = sdkContext.getClock().resolve(resolvedStart, source.optLong(decodedStrings[10]));
      }
    }
    else {
      resolvedStart = sdkContext.getClock().resolve(endTs, source.optLong(decodedStrings[10]));
    }

    // The end time is always the clock's timestamp at parse time. The type falls back to
    // decodedStrings[9] when absent, and overridden starts false.
    return new ExperimentSnapshot(
        source.getString(decodedStrings[7]),
        source.getString(decodedStrings[5]),
        label,
        resolvedStart,
        sdkContext.getClock().timestamp(),
        Feature.fromJson(source.getJSONObject(decodedStrings[1]), sdkContext),
        parseTargetIds(source),
        source.optString(decodedStrings[0], decodedStrings[9]),
        false);
  }

  /**
   * Copies every field except the two times and marks the copy overridden. The target-id set is
   * shared with this snapshot, not copied.
   */
  public ExperimentSnapshot withTimes(long startTime, long endTime) {
    return new ExperimentSnapshot(
        this.name,
        this.key,
        this.label,
        startTime,
        endTime,
        this.variant,
        this.targetIds,
        this.type,
        true);
  }

  /**
   * Copies the given ids into a fresh HashSet, so later changes to the caller's set do not reach
   * the copy; a null argument throws NullPointerException in that copy. The result is marked not
   * overridden.
   */
  public ExperimentSnapshot withTargetIds(Set<Long> targetIds) {
    return new ExperimentSnapshot(
        this.name,
        this.key,
        this.label,
        startTime,
        this.endTime,
        this.variant,
        new HashSet(targetIds),
        this.type,
        false);
  }

  /**
   * Writes eight fields; overridden is not among them. A null label is written as JSONObject.NULL,
   * because put with a Java null removes the key, so the output always carries the label key.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(decodedStrings[13], name);
    json.put(decodedStrings[12],  key);
    json.put(decodedStrings[15], label == null ? JSONObject.NULL : label);
    json.put(decodedStrings[11], startTime);
    json.put(decodedStrings[14], endTime);
    json.put(decodedStrings[17], variant.toJson());
    // The array lists the ids in the HashSet's iteration order, which is unspecified.
    json.put(decodedStrings[18], new JSONArray(targetIds));
    json.put(decodedStrings[16], type);
    return json;
  }

  public String getName() {
    return name;
  }

  public String getKey() {
    return key;
  }

  public String getLabel() {
    return label;
  }

  public long getStartTime() {
    return startTime;
  }

  public Feature getVariant() {
    return variant;
  }

  /**
   * Returns the stored set itself, so a caller that changes it also changes this snapshot.
   */
  public Set<Long> getTargetIds() {
    return targetIds;
  }

  public String getType() { return type; }

  public Boolean getOverridden() { return overridden; }

  /**
   * Collects the ids as Longs, and duplicates collapse in the set. A missing or non-array field,
   * or a non-numeric element, throws JSONException. That exception is logged and turns into an
   * empty set, dropping any ids already read.
   */
  private static Set<Long> parseTargetIds(JSONObject experimentConfig) {
    boolean debugFlag = NamedRunnable.debugFlag;
    try {
      Set<Long> ids = new HashSet<Long>();
      JSONArray array = experimentConfig.getJSONArray(decodedStrings[19]);
      for (int i = 0; i < array.length(); i++) {
        ids.add(array.getLong(i));
        if (debugFlag) {
          break;
        }
      }
      return ids;
    }
    catch (JSONException e) {
      Logger.error(logTag, decodedStrings[20] + e.toString());
      return new HashSet<Long>();
    }
  }

  /**
   * Filled once by the static block below. fromJson, toJson and parseTargetIds read fixed indices
   * from it, so the order of entries must match those indices.
   */
  private static final String[] decodedStrings = new String[21];

  static {
    char[] chars;
    int i;
    int value_0 = 0;

    // Each entry is XOR-decoded with a five-value rolling key.
    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      // The key value is chosen by i mod 5, so positions 0, 5 and 10 share the first value,
      // positions 1, 6 and 11 share the second, and so on.
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    // Interning makes equal decoded strings share one pooled instance.
    decodedStrings[value_0] = (new String(chars)).intern();
    // value_0 names the slot the next block writes, and each block reuses chars and i.
    value_0 = 1;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 2;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 3;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 4;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 5;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 6;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 7;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 8;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 9;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 10;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 11;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 12;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 13;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 14;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 15;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 16;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 17;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 18;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 19;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    value_0 = 20;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 13: ((i%5 == 1) ? 72: ((i%5 == 2) ? 11: ((i%5 == 3) ? 50: 111))));
      ++i;
    }
    // The last block fills slot 20, the prefix for the parseTargetIds error log, so no slot of the
    // array is left unset.
    decodedStrings[value_0] = (new String(chars)).intern();
  }
}
