/*
 * Builds targeting condition trees by reflection, the way fromJson builds them. It evaluates them
 * against one EvaluationContext whose properties hold a country, an app version, an age and a list
 * of maps, and whose sampled values come from the static values map. Evaluation is three-valued,
 * giving TRUE, FALSE or null for unknown, and AND, OR and NOT combine these as the tests show. It
 * also checks how conditions, rule sets and a test definition write themselves back to JSON, where
 * every key is the empty string.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Targeting conditions, parsed, evaluated and written back.
@RunWith(RobolectricTestRunner.class)
public class TargetingTest {

    /**
     * Static and never cleared, so a key put here by one test, such as "flag", stays for every
     * later context in the same run.
     */
    private static final Map<String, Object> values = new HashMap<>();

    /**
     * Builds a fresh context on each call: 7 is passed first and the three other maps are empty.
     * withSample attaches a provider that reads the values map live, so puts made after this call
     * are still seen.
     */
    private static EvaluationContext context() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("country", "DE");
        properties.put("appVersion", "2.10.1");
        properties.put("age", 30);
        properties.put("seen", Arrays.<Object>asList(Collections.<String, Object>singletonMap("k", "v")));
        return new EvaluationContext(7, properties, Collections.<String, Object>emptyMap(),
                Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap())
                .withSample(new ValueProvider() {
                    public boolean contains(String key) {
                        return values.containsKey(key);
                    }

                    public Object getValue(String key) {
                        return values.get(key);
                    }
                });
    }

    // Every key the parser reads is "", so a tree of conditions can't come from JSON: built as fromJson builds them.
    private static TargetingCondition condition(Operator operator, String property, Object operand) throws Exception {
        // The constructor takes a value type, an accessor, the operator, the operand and an
        // SdkContext; setAccessible lets the test call it.
        Constructor<TargetingCondition> make = TargetingCondition.class.getDeclaredConstructor(
                ValueType.class, Accessor.class, Operator.class, Object.class, SdkContext.class);
        make.setAccessible(true);
        // A null property gives a condition without an accessor, as all() and the existence checks
        // need.
        Accessor accessor = property == null ? null : new PropertyAccessor(property);
        // The value type comes from the class's own valueTypeOf for the operator, so it is the one
        // parsing would pick; the SdkContext is null.
        return make.newInstance(TargetingCondition.valueTypeOf(operator), accessor, operator, operand, null);
    }

    /**
     * A compound condition has no accessor; its clauses are its operand, an unmodifiable list in
     * the given order.
     */
    private static TargetingCondition all(Operator operator, TargetingCondition... clauses) throws Exception {
        return condition(operator, null, Collections.unmodifiableList(Arrays.asList(clauses)));
    }

    @Test
    public void parsesEvaluatesAndWritesBack() throws Exception {
        // JSON keyed by "": each of the five accessor names reads the one value, and the one-accessor check throws.
        try {
            TargetingCondition.fromJson(new JSONObject("{\"\": \"AND\"}"), null);
            fail();
        } catch (JSONException expected) {
        }
        // Without the key, the operator is the unknown "" and the condition is invalid: unknown, written as UNKNOWN.
        TargetingCondition parsed = TargetingCondition.fromJson(new JSONObject(), null);
        assertNull(parsed.evaluate(context()));
        // The unknown operator is written as "UNKNOWN", under the same empty key.
        assertEquals("{\"\":\"UNKNOWN\"}", parsed.toJson().toString());
        RuleSet rules = RuleSet.fromJson(new JSONObject("{\"\": [{}]}"), null);
        // The array under "" holds one empty object, yet getAll reports two entries.
        assertEquals(2, rules.getAll().size());

        // "d." matches "DE" here, so the regex match ignores case.
        TargetingCondition regex = condition(Operator.MATCHES_REGEX, "country", "d.");
        TargetingCondition inList = condition(Operator.IN_LIST, "country", Arrays.<Object>asList("FR", "DE"));
        TargetingCondition version = condition(Operator.GREATER_THAN, "appVersion", "2.9");
        TargetingCondition young = condition(Operator.LESS_THAN, "age", 18);
        // Both clauses hold for "DE": the regex matches and "DE" is in the list.
        assertEquals(Boolean.TRUE, all(Operator.AND, regex, inList).evaluate(context()));
        // 30 < 18 is false and NOT of the true regex is false, so the OR is false.
        assertEquals(Boolean.FALSE, all(Operator.OR, young, all(Operator.NOT, regex)).evaluate(context()));
        // The version pattern is "", so versions never compare: the tree is unknown.
        assertNull(version.evaluate(context()));
        TargetingCondition tree = all(Operator.AND, regex, all(Operator.OR, young, version));
        // The regex is TRUE and the OR of FALSE and unknown is unknown, so the AND is unknown.
        assertNull(tree.evaluate(context()));
        // Written back, every part lands under "": the last one written, the operand list, is all that stays.
        JSONObject written = tree.toJson();
        // Only one key survives, the empty one.
        assertEquals(1, written.length());
        // The array holds the AND's two clauses, the regex and the OR.
        assertEquals(2, written.getJSONArray("").length());
        // The regex clause's own "" value is its operand "d.", written after its other parts.
        assertEquals("d.", written.getJSONArray("").getJSONObject(0).get(""));
    }

    @Test
    public void threeValuedLogic() throws Exception {
        // "de" equals "DE" because string equality ignores case.
        TargetingCondition yes = condition(Operator.EQUALS, "country", "de");
        // The age 30 against "31" compares as numbers and differs.
        TargetingCondition no = condition(Operator.EQUALS, "age", "31");
        // No property is named "missing", so the value is unknown.
        TargetingCondition unknown = condition(Operator.EQUALS, "missing", "x");
        EvaluationContext ctx = context();
        assertEquals(Boolean.TRUE, yes.evaluate(ctx));
        assertEquals(Boolean.FALSE, no.evaluate(ctx));
        assertNull(unknown.evaluate(ctx));
        // One FALSE clause decides an AND, even beside an unknown one.
        assertEquals(Boolean.FALSE, all(Operator.AND, unknown, no).evaluate(ctx));
        // With no FALSE clause, an unknown one leaves the AND unknown.
        assertNull(all(Operator.AND, yes, unknown).evaluate(ctx));
        // One TRUE clause decides an OR, even beside an unknown one.
        assertEquals(Boolean.TRUE, all(Operator.OR, unknown, yes).evaluate(ctx));
        // With no TRUE clause, an unknown one leaves the OR unknown.
        assertNull(all(Operator.OR, no, unknown).evaluate(ctx));
        // NOT of unknown stays unknown.
        assertNull(all(Operator.NOT, unknown).evaluate(ctx));
        // NOT given two clauses gives unknown.
        assertNull(all(Operator.NOT, yes, no).evaluate(ctx));
        // An AND without clauses is unknown, not vacuously true.
        assertNull(all(Operator.AND).evaluate(ctx));
        // IS_UNDEFINED and IS_DEFINED ask whether the clause's value is known, not whether it is
        // true: unknown counts as undefined, FALSE as defined.
        assertEquals(Boolean.TRUE, all(Operator.IS_UNDEFINED, unknown).evaluate(ctx));
        assertEquals(Boolean.TRUE, all(Operator.IS_DEFINED, no).evaluate(ctx));
        // A clause that failed to parse is stored as null: the dependencies are collected past it.
        assertTrue(all(Operator.AND, yes, null).getDependencies(ctx).isEmpty());
    }

    @Test
    public void operatorsAndOperands() throws Exception {
        EvaluationContext ctx = context();
        assertEquals(Operator.IN_LIST, Operator.fromString("IN_LIST"));
        // Names must match exactly, so lower case gives UNKNOWN, and null gives it too.
        assertEquals(Operator.UNKNOWN, Operator.fromString("in_list"));
        assertEquals(Operator.UNKNOWN, Operator.fromString(null));
        // Numbers: a string operand is read as a number; ordering keeps a small tolerance.
        assertEquals(Boolean.TRUE, condition(Operator.GREATER_THAN_OR_EQUAL, "age", "30").evaluate(ctx));
        assertEquals(Boolean.FALSE, condition(Operator.GREATER_THAN, "age", 30.000000001).evaluate(ctx));
        // Strings: equality ignores case, ordering without a version is unknown, a broken regex is unknown.
        assertEquals(Boolean.FALSE, condition(Operator.NOT_EQUALS, "country", "De").evaluate(ctx));
        // LESS_THAN between two plain strings is unknown.
        assertNull(condition(Operator.LESS_THAN, "country", "FR").evaluate(ctx));
        // "(" is no valid pattern; the result is unknown rather than an exception.
        assertNull(condition(Operator.MATCHES_REGEX, "country", "(").evaluate(ctx));
        // "f." does not match "DE", so NOT_MATCHES_REGEX holds.
        assertEquals(Boolean.TRUE, condition(Operator.NOT_MATCHES_REGEX, "country", "f.").evaluate(ctx));
        // Lists: a null entry makes a miss unknown, not a hit.
        assertEquals(Boolean.TRUE, condition(Operator.NOT_IN_LIST, "country", Arrays.<Object>asList("FR")).evaluate(ctx));
        // "DE" is neither "FR" nor null; the null entry turns that FALSE into unknown.
        assertNull(condition(Operator.IN_LIST, "country", Arrays.<Object>asList("FR", null)).evaluate(ctx));
        // The entry "30.0" equals the age 30 once both are read as numbers.
        assertEquals(Boolean.TRUE, condition(Operator.IN_LIST, "age", Arrays.<Object>asList("30.0")).evaluate(ctx));
        // Sets and objects.
        assertEquals(Boolean.TRUE, condition(Operator.INTERSECTS, "tags", new HashSet<Object>(Arrays.asList("a")))
                .evaluate(ctxWith("tags", new HashSet<>(Arrays.asList("a", "b")))));
        // "seen" is a list holding the map {k: v}; an operand map with that same entry matches it.
        assertEquals(Boolean.TRUE, condition(Operator.MATCHES_OBJECT, "seen", Collections.singletonMap("k", "v")).evaluate(ctx));
        // The same key with another value gives FALSE.
        assertEquals(Boolean.FALSE, condition(Operator.MATCHES_OBJECT, "seen", Collections.singletonMap("k", "w")).evaluate(ctx));
        // Existence: looked up in the sampled values; an operand that is no key answers by the operator alone.
        values.put("flag", null);
        // "flag" is present in values with a null value; presence is enough for HAS_VALUE, and
        // VALUE_IS_NULL holds as well.
        assertEquals(Boolean.TRUE, condition(Operator.HAS_VALUE, null, "flag").evaluate(ctx));
        assertEquals(Boolean.TRUE, condition(Operator.VALUE_IS_NULL, null, "flag").evaluate(ctx));
        // "other" was never put into values.
        assertEquals(Boolean.FALSE, condition(Operator.HAS_VALUE, null, "other").evaluate(ctx));
        // "NOT" names a known Operator.
        assertEquals(Boolean.TRUE, condition(Operator.IS_KNOWN_OPERATOR, null, "NOT").evaluate(ctx));
        assertEquals(Boolean.TRUE, condition(Operator.HAS_NO_VALUE, null, null).evaluate(ctx));
        // A condition with no accessor is unknown; the matching ones are written for the dashboard with their value.
        TargetingCondition bare = condition(Operator.EQUALS, null, "x");
        assertNull(bare.evaluate(ctx));
        // Of these two, only the first holds; bare is unknown, so filterMatching drops it.
        List<TargetingCondition> conditions = Arrays.asList(condition(Operator.EQUALS, "country", "DE"), bare);
        // The written object's "" key ends on the user's value "DE", written after the operand.
        assertEquals("DE", TargetingCondition.toJsonArrayFor(TargetingCondition.filterMatching(conditions, ctx), ctx)
                .getJSONObject(0).get(""));
        // One without an accessor is written without a value: its operand is the last under "".
        assertEquals("{\"\":\"x\"}", TargetingCondition.toJsonArrayFor(Collections.singletonList(bare), ctx)
                .getJSONObject(0).toString());
        // A test's rules are its filters that hold; its audience, the audience's conditions that don't, each with
        // the user's value ("DE") written last.
        Constructor<RuleSet> rules = RuleSet.class.getDeclaredConstructor(List.class, List.class);
        // RuleSet is built from two lists, here the conditions and an empty list; Features wraps a
        // RuleSet, here one holding only the FR condition.
        Constructor<Features> features = Features.class.getDeclaredConstructor(RuleSet.class);
        rules.setAccessible(true);
        features.setAccessible(true);
        TargetingCondition french = condition(Operator.EQUALS, "country", "FR");
        // The first RuleSet gives the test its filters, and the Features built on the FR RuleSet
        // gives its audience.
        TestDefinition test = new TestDefinition(rules.newInstance(conditions, Collections.emptyList()),
                features.newInstance(rules.newInstance(Arrays.asList(french), Collections.emptyList())), 6L, 1L,
                "six", ApptimizeTestType.ParseName(null), "", Collections.<BaseConfigEvent>emptyList(), null, -1, -1);
        // Of the filters only the DE condition holds, so one rule is written.
        assertEquals(1, test.buildRulesJson(ctx).length());
        // The FR condition fails for "DE", so it is the single audience entry, and joining the
        // one-element array gives its JSON text.
        assertEquals("{\"\":\"DE\"}", test.buildAudienceJson(ctx).join(""));
    }

    /**
     * A context holding only the given property, with no sampled values attached.
     */
    private static EvaluationContext ctxWith(String name, Object value) {
        return new EvaluationContext(7, Collections.singletonMap(name, value), Collections.<String, Object>emptyMap(),
                Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
    }
}
