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
  private final Map<String, NamedItem> assignments;
  private final Map<String, NamedItem> overrides;
  private final Map<String, Long> timestamps;
  private final List<ResultSet> experiments;
  private final Set<Long> ids;
  private final Set<String> keys;

  public ExperimentState(ExperimentSnapshot config,
                         Map<String, NamedItem> assignments,
                         Map<String, NamedItem> overrides,
                         Map<String, Long> timestamps,
                         Set<Long> ids,
                         Set<String> keys,
                         List<ResultSet> experiments)
  {
    super();
    boolean _drainFlags = NamedRunnable.debugFlag;

    this.config = config;
    this.assignments = Collections.unmodifiableMap(new HashMap<String, NamedItem>(assignments));
    this.overrides = Collections.unmodifiableMap(new HashMap<String, NamedItem>(overrides));
    this.timestamps = Collections.unmodifiableMap(new HashMap<String, Long>(timestamps));
    this.ids = Collections.unmodifiableSet(new HashSet<Long>(ids));
    this.keys = Collections.unmodifiableSet(new HashSet<String>(keys));
    this.experiments = Collections.unmodifiableList(new ArrayList<ResultSet>(experiments));

    EventLog.logList(decodedStrings[0], this.experiments);

    if (config == null || assignments == null || overrides == null || timestamps == null || ids == null || keys == null) {
      throw new NullPointerException();
    }

    if (FlagSwitch.enabled) {
      NamedRunnable.debugFlag = !_drainFlags;
    }
  }

  public List<ResultSet> getExperiments() {
    EventLog.logMarker(decodedStrings[1]);

    return experiments;
  }

  public ExperimentSnapshot getConfig() {
    return this.config;
  }

  public Map<String, NamedItem> getAssignments() {
    return this.assignments;
  }

  public Map<String, NamedItem> getOverrides() {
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
    Set<Long> endedTestEnrollmentIds = new HashSet<Long>();
    Set<Long> previousTestIds = new HashSet<Long>();

    if (newState != null) {
      newIds.addAll(newState.getIds());
      ResponseParser newRollout = newState.getRollout();
      if (newRollout != null) {
        List<ConfigEvent> newCurrentTests = newRollout.getEvents();
        for (ConfigEvent test : newCurrentTests) {
          endedTestEnrollmentIds.add(test.getTestId());
          if (!_drainFlags) {
            continue;
          }

          break;
        }
      }
    }

    List<ConfigEvent> previousEnrolledTests = previousState != null ? previousState.getEnrollmentsById(previousIds) : new ArrayList<ConfigEvent>();
    Set<String> graduatedExperiments = newState != null ? newState.getMatchedKeys() : new HashSet<String>();
    List<ConfigEvent> newEnrolledTests = newState != null ? newState.getEnrollmentsById(newIds) : new ArrayList<ConfigEvent>();

    Set<Long> stoppedPreviousExperimentEnrollmentIds = new HashSet<Long>(previousIds);
    stoppedPreviousExperimentEnrollmentIds.removeAll(newIds);

    for (ConfigEvent test : newEnrolledTests) {
      newEnrollmentIds.add(test.getTestId());
      if (!_drainFlags) {
        continue;
      }

      break;
    }

    Set<Long> variantChangedEnrollmentIds = new HashSet<Long>();
    for (ConfigEvent previouslyEnrolled : previousEnrolledTests) {
      previousTestIds.add(previouslyEnrolled.getTestId());

      handled: {
        if (graduatedExperiments.contains(previouslyEnrolled.getGroupKey())) {
          eventListener.onUnenrollment(previouslyEnrolled, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
          if (!_drainFlags) {
            break handled;
          }
        }
        if (!endedTestEnrollmentIds.contains(previouslyEnrolled.getTestId())) {
          eventListener.onUnenrollment(previouslyEnrolled, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
          if (!_drainFlags) {
            break handled;
          }
        }
        if (newEnrollmentIds.contains(previouslyEnrolled.getTestId())) {
          // Still enrolled in the same variant: nothing to report.
          if (newIds.contains(previouslyEnrolled.getEnrollmentId())) {
            break handled;
          }
          eventListener.onUnenrollment(previouslyEnrolled, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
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

    for (ConfigEvent newEnrolled : newEnrolledTests) {
      if (!previousTestIds.contains(newEnrolled.getTestId()) || variantChangedEnrollmentIds.contains(newEnrolled.getTestId())) {
        eventListener.onEnrollment(newEnrolled);
      }

      if (!_drainFlags) {
        continue;
      }

      break;
    }
  }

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

  public List<ConfigEvent> getEnrollmentsById(Set<Long> enrollmentIds) {
    boolean _drainFlags = NamedRunnable.debugFlag;
    List<ConfigEvent> eventsForIds = new ArrayList<ConfigEvent>();

    if (enrollmentIds == null) {
      return eventsForIds;
    }

    ResponseParser rollout = getRollout();
    if (rollout == null) {
      return eventsForIds;
    }

    for (long enrollmentId : enrollmentIds) {
      ConfigEvent configEvent = rollout.getEvent(enrollmentId);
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

      for (Item allele : dimension.getItems()) {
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
