/*
 * Holds an immutable view of experiment state: an ExperimentSnapshot config plus unmodifiable
 * copies of the assignment, override and timestamp maps, the id and key sets, and a list of
 * experiment definitions. When the config's variant is a ResponseParser it serves as the rollout.
 * getEnrollmentsById looks up test definitions in that rollout, and getMatchedKeys finds
 * fingerprint keys that hold an overridden item. reconcileEnrollments runs both on an old and a
 * new state to tell a listener which tests were left, and why, and which were joined.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentState
{
  public static final String logTag = ExperimentState.class.getSimpleName();
  private final ExperimentSnapshot config;
  private final Map<String, BaseEvent> assignments;
  private final Map<String, BaseEvent> overrides;
  private final Map<String, Long> timestamps;
  private final List<ExperimentDefinition> experiments;
  private final Set<Long> ids;
  private final Set<String> keys;

  /**
   * Each collection is copied and wrapped, so later edits to the caller's maps, sets or list do
   * not reach this state. A null collection argument throws NullPointerException from its copy
   * constructor before the explicit check. A null config reaches that check only after the
   * experiments have been logged.
   */
  public ExperimentState(ExperimentSnapshot config,
                         Map<String, BaseEvent> assignments,
                         Map<String, BaseEvent> overrides,
                         Map<String, Long> timestamps,
                         Set<Long> ids,
                         Set<String> keys,
                         List<ExperimentDefinition> experiments)
  {
    super();
    boolean _drainFlags = NamedRunnable.debugFlag;

    this.config = config;
    this.assignments = Collections.unmodifiableMap(new HashMap<String, BaseEvent>(assignments));
    this.overrides = Collections.unmodifiableMap(new HashMap<String, BaseEvent>(overrides));
    this.timestamps = Collections.unmodifiableMap(new HashMap<String, Long>(timestamps));
    this.ids = Collections.unmodifiableSet(new HashSet<Long>(ids));
    this.keys = Collections.unmodifiableSet(new HashSet<String>(keys));
    this.experiments = Collections.unmodifiableList(new ArrayList<ExperimentDefinition>(experiments));

    EventLog.logList(decodedStrings[0], this.experiments);

    if (config == null || assignments == null || overrides == null || timestamps == null || ids == null || keys == null) {
      throw new NullPointerException();
    }

    if (FlagSwitch.enabled) {
      NamedRunnable.debugFlag = !_drainFlags;
    }
  }

  /**
   * Logs a marker on every call, then returns the unmodifiable list.
   */
  public List<ExperimentDefinition> getExperiments() {
    EventLog.logMarker(decodedStrings[1]);

    return experiments;
  }

  public ExperimentSnapshot getConfig() {
    return this.config;
  }

  public Map<String, BaseEvent> getAssignments() {
    return this.assignments;
  }

  public Map<String, BaseEvent> getOverrides() {
    return this.overrides;
  }

  public Set<String> getKeys() {
    return this.keys;
  }

  public Map<String, Long> getTimestamps() {
    return this.timestamps;
  }

  public Set<Long> getIds() {
    return this.ids;
  }

  /**
   * Compares the enrollments in two states and reports changes to the listener; without a listener
   * it does nothing. Either state may be null and then counts as having no ids and no enrollments.
   * Previously enrolled tests are checked for unenrollment first. Then each newly enrolled test
   * that was absent before, or that changed variant, gets onEnrollment.
   */
  public static void reconcileEnrollments(ExperimentState previousState, ExperimentState newState, ExperimentEventListener eventListener) {
    boolean _drainFlags = NamedRunnable.debugFlag;
    if (eventListener == null) {
      return;
    }

    Set<Long> previousIds = new HashSet<Long>();
    if (previousState != null) {
      previousIds.addAll(previousState.getIds());
    }

    Set<Long> newIds = new HashSet<Long>();

    Set<Long> newEnrollmentIds = new HashSet<Long>();
    Set<Long> currentTestIds = new HashSet<Long>();
    Set<Long> previousTestIds = new HashSet<Long>();

    if (newState != null) {
      newIds.addAll(newState.getIds());
      // Every test id in the new rollout, enrolled or not, goes into currentTestIds, so an id
      // missing from it can be read as a stopped experiment.
      ResponseParser newRollout = newState.getRollout();
      if (newRollout != null) {
        List<TestDefinition> newCurrentTests = newRollout.getEvents();
        for (TestDefinition test : newCurrentTests) {
          currentTestIds.add(test.getTestId());
          if (!_drainFlags) {
            continue;
          }

          break;
        }
      }
    }

    // Previous and new enrollments are each looked up in their own state's rollout.
    // graduatedExperiments holds the new state's fingerprint keys that have an overridden item.
    List<TestDefinition> previousEnrolledTests = previousState != null ? previousState.getEnrollmentsById(previousIds) : new ArrayList<TestDefinition>();
    Set<String> graduatedExperiments = newState != null ? newState.getMatchedKeys() : new HashSet<String>();
    List<TestDefinition> newEnrolledTests = newState != null ? newState.getEnrollmentsById(newIds) : new ArrayList<TestDefinition>();

    Set<Long> stoppedPreviousExperimentEnrollmentIds = new HashSet<Long>(previousIds);
    stoppedPreviousExperimentEnrollmentIds.removeAll(newIds);

    for (TestDefinition test : newEnrolledTests) {
      newEnrollmentIds.add(test.getTestId());
      if (!_drainFlags) {
        continue;
      }

      break;
    }

    Set<Long> variantChangedEnrollmentIds = new HashSet<Long>();
    for (TestDefinition previouslyEnrolled : previousEnrolledTests) {
      previousTestIds.add(previouslyEnrolled.getTestId());

      // With debugFlag false on entry, these checks run in order and the first match decides: name
      // among the graduated keys, then test gone from the new rollout, then test still enrolled
      // under another enrollment id, otherwise OTHER. Example: previous enrollment 11 of test 5,
      // with new ids holding enrollment 12 of test 5, gives VARIANT_CHANGED and records test 5.
      handled: {
        if (graduatedExperiments.contains(previouslyEnrolled.getName())) {
          eventListener.onUnenrollment(previouslyEnrolled, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
          if (!_drainFlags) {
            break handled;
          }
        }
        if (!currentTestIds.contains(previouslyEnrolled.getTestId())) {
          eventListener.onUnenrollment(previouslyEnrolled, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
          if (!_drainFlags) {
            break handled;
          }
        }
        if (newEnrollmentIds.contains(previouslyEnrolled.getTestId())) {
          // Still enrolled in the same variant: nothing to report.
          if (newIds.contains(previouslyEnrolled.getId())) {
            break handled;
          }
          eventListener.onUnenrollment(previouslyEnrolled, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
          // Recorded so the second loop reports the new enrollment for this test, such as
          // enrollment 12 of test 5 above.
          variantChangedEnrollmentIds.add(previouslyEnrolled.getTestId());
          if (!_drainFlags) {
            break handled;
          }
        }
        eventListener.onUnenrollment(previouslyEnrolled, Apptimize.UnenrollmentReason.OTHER);
      }

      if (!_drainFlags) {
        continue;
      }

      break;
    }

    // A test is reported as entered when it had no previous enrollment or its variant changed. A
    // test kept under the same enrollment id gets no event.
    for (TestDefinition newEnrolled : newEnrolledTests) {
      if (!previousTestIds.contains(newEnrolled.getTestId()) || variantChangedEnrollmentIds.contains(newEnrolled.getTestId())) {
        eventListener.onEnrollment(newEnrolled);
      }

      if (!_drainFlags) {
        continue;
      }

      break;
    }
  }

  /**
   * Returns null when there is no config or its variant is not a ResponseParser; callers treat
   * null as having no rollout.
   */
  public ResponseParser getRollout() {
    ExperimentSnapshot config = getConfig();
    if (config == null) {
      return null;
    }

    Feature variant = config.getVariant();
    if (!(variant instanceof ResponseParser)) {
      return null;
    }

    return (ResponseParser)variant;
  }

  /**
   * Ids with no event in the rollout are skipped, and a null set or a missing rollout gives an
   * empty list. The list follows the set's iteration order.
   */
  public List<TestDefinition> getEnrollmentsById(Set<Long> enrollmentIds) {
    boolean _drainFlags = NamedRunnable.debugFlag;
    List<TestDefinition> eventsForIds = new ArrayList<TestDefinition>();

    if (enrollmentIds == null) {
      return eventsForIds;
    }

    ResponseParser rollout = getRollout();
    if (rollout == null) {
      return eventsForIds;
    }

    for (long enrollmentId : enrollmentIds) {
      TestDefinition configEvent = rollout.getEvent(enrollmentId);
      if (configEvent != null) {
        eventsForIds.add(configEvent);
      }

      if (!_drainFlags) {
        continue;
      }

      break;
    }

    return eventsForIds;
  }

  /**
   * A fingerprint's key is added once when any of its items equals one of the override values;
   * contains tests this with equals. When debugFlag is false, fingerprints whose items are null
   * are skipped.
   */
  public Set<String> getMatchedKeys() {
    boolean _drainFlags = NamedRunnable.debugFlag;
    Set<String> matchedKeys = new HashSet<String>();
    ResponseParser rollout = getRollout();
    if (rollout == null) {
      return matchedKeys;
    }

    Collection overrideValues = getOverrides().values();

    for (Fingerprint dimension : rollout.getFingerprints()) {
      if (dimension.getItems() == null && !_drainFlags) {
        continue;
      }

      for (BaseEvent allele : dimension.getItems()) {
        if (overrideValues.contains(allele)) {
          matchedKeys.add(dimension.getKey());
          break;
        }

        if (!_drainFlags) {
          continue;
        }

        break;
      }

      if (_drainFlags) {
        break;
      }
    }

    return matchedKeys;
  }

  /**
   * Two log labels filled by the static block: entry 0 for the constructor's list log and entry 1
   * for the getExperiments marker.
   */
  private static final String[] decodedStrings = new String[2];

  static {
    char[] chars;
    int i;
    int value_0 = 0;

    // Each entry is XOR-decoded with a five-value rolling key.
    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 86: ((i%5 == 1) ? 6: ((i%5 == 2) ? 20: ((i%5 == 3) ? 57: 67))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
    // The second block fills entry 1, the last slot of the two.
    value_0 = 1;

    chars = "".toCharArray();
    i = 0;
    while (i < chars.length) {
      chars[i] ^= ((i%5 == 0) ? 86: ((i%5 == 1) ? 6: ((i%5 == 2) ? 20: ((i%5 == 3) ? 57: 67))));
      ++i;
    }
    decodedStrings[value_0] = (new String(chars)).intern();
  }
}
