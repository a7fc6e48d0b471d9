/*
 * Represents one targeting rule: an accessor that fetches a value from the evaluation context, an
 * operator, and an operand parsed according to the operator's value type. fromJson builds a tree
 * in which compound operators hold child conditions, and evaluate walks that tree to a
 * three-valued answer, where null means the result can't be decided. Scalar and list checks
 * convert between numbers and strings, compare strings without regard to case or as versions, and
 * match regular expressions. Existence checks ask the context's value provider directly.
 * Dependencies are gathered as URLs built from the templates of named properties.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fixed once built: every field is set only by the private constructor, which fromJson calls.
 */
public class TargetingCondition {

    /**
     * Every text used as a JSON key, log message or charset name is taken from this table by
     * index; each entry is run through decode when the class loads.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Log tag for every message in this class.
     */
    static final String tag = TargetingCondition.class.getSimpleName();

    /**
     * Maps each operator to the kind of operand it takes; an operator left out of the map is
     * INVALID, through valueTypeOf.
     */
    private static final Map<Operator, ValueType> typeByOperator = new HashMap<>();

    /**
     * Pattern whose successive matches compareVersions parses as integers.
     */
    private static final Pattern versionPattern = Pattern.compile(decode(""));

    static {
        // equality
        typeByOperator.put(Operator.EQUALS, ValueType.SCALAR);
        typeByOperator.put(Operator.NOT_EQUALS, ValueType.SCALAR);

        // regular expressions
        typeByOperator.put(Operator.MATCHES_REGEX, ValueType.SCALAR);
        typeByOperator.put(Operator.NOT_MATCHES_REGEX, ValueType.SCALAR);

        // ordering
        typeByOperator.put(Operator.GREATER_THAN, ValueType.SCALAR);
        // Ordering operators compare numbers as numbers and strings only as versions; plain
        // strings give null for them.
        typeByOperator.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SCALAR);
        typeByOperator.put(Operator.LESS_THAN, ValueType.SCALAR);
        typeByOperator.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SCALAR);

        // boolean value
        typeByOperator.put(Operator.IS_TRUE, ValueType.SCALAR);

        // object comparison
        typeByOperator.put(Operator.MATCHES_OBJECT, ValueType.OBJECT);

        // list membership
        typeByOperator.put(Operator.IN_LIST, ValueType.LIST);
        // List operators take a list of strings and numbers, each checked against the value with
        // EQUALS.
        typeByOperator.put(Operator.NOT_IN_LIST, ValueType.LIST);

        // set relationship
        typeByOperator.put(Operator.INTERSECTS, ValueType.SET);

        // compound operators
        typeByOperator.put(Operator.AND, ValueType.COMPOUND);
        typeByOperator.put(Operator.OR, ValueType.COMPOUND);

        // unary operators
        typeByOperator.put(Operator.NOT, ValueType.COMPOUND);
        // Unary operators share the compound type because their operand is a list of children,
        // which evaluateCompound requires to hold exactly one clause.
        typeByOperator.put(Operator.IS_UNDEFINED, ValueType.COMPOUND);
        typeByOperator.put(Operator.IS_DEFINED, ValueType.COMPOUND);

        // tests for existence
        typeByOperator.put(Operator.VALUE_IS_NULL, ValueType.EXISTENCE);
        // Existence operators take a string operand that names a provider key, or, for the known
        // and unknown operator checks, an operator name.
        typeByOperator.put(Operator.VALUE_IS_NOT_NULL, ValueType.EXISTENCE);
        typeByOperator.put(Operator.HAS_VALUE, ValueType.EXISTENCE);
        typeByOperator.put(Operator.HAS_NO_VALUE, ValueType.EXISTENCE);
        typeByOperator.put(Operator.IS_KNOWN_OPERATOR, ValueType.EXISTENCE);
        typeByOperator.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.EXISTENCE);
    }

    /**
     * Null when the JSON named no property; evaluate then returns null for value-based types.
     */
    private Accessor accessor;
    /**
     * The context given to fromJson, kept with the condition.
     */
    private SdkContext environment;
    private ValueType valueType;
    private Operator operator;
    /**
     * Its type depends on valueType: a list of child conditions, a list of objects, a set of
     * strings, a string map, or a single string or number. It is null when missing or unusable.
     */
    private Object operand;

    public static boolean androidLogin = false;

    private TargetingCondition(ValueType valueType, Accessor accessor, Operator operator, Object operand, SdkContext sdkContext) {
        this.valueType = valueType;
        this.accessor = accessor;
        this.operator = operator;
        this.operand = operand;
        this.environment = sdkContext;
    }

    // Reverses the XOR applied to the stored strings.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Each of five optional keys selects a different kind of accessor. Later ones would overwrite
     * earlier ones, but having more than one is rejected with JSONException after the operand is
     * read. The operator is parsed next, and its value type decides which key the operand is read
     * from and how.
     */
    public static TargetingCondition fromJson(JSONObject json, SdkContext sdkContext) throws JSONException {
        Accessor accessor = null;
        String propertyName = json.optString(strings[12], null);
        if (propertyName != null) {
            accessor = new PropertyAccessor(propertyName);
        }
        String customPropertyName = json.optString(strings[6], null);
        if (customPropertyName != null) {
            accessor = new CustomPropertyAccessor(customPropertyName);
        }
        String keyName = json.optString(strings[9], null);
        if (keyName != null) {
            accessor = new KeyAccessor(keyName);
        }
        String platformPropertyName = json.optString(strings[8], null);
        if (platformPropertyName != null) {
            accessor = new PlatformAccessor(platformPropertyName, sdkContext);
        }
        String namedPropertyName = json.optString(strings[10], null);
        if (namedPropertyName != null) {
            accessor = new NamedPropertyAccessor(namedPropertyName);
        }
        Object operand = null;
        // An operator missing from typeByOperator gets INVALID here, which evaluate later answers
        // with null.
        Operator operator = parseOperator(json.optString(strings[11]));
        ValueType valueType = valueTypeOf(operator);
        if (valueType == ValueType.COMPOUND) {
            // A missing array leaves the operand null, and evaluateCompound then returns null.
            JSONArray operandArray = json.optJSONArray(strings[4]);
            if (operandArray == null) {
                operand = null;
            } else {
                List<TargetingCondition> newOperand = new ArrayList<>();
                for (int i = 0; i != operandArray.length(); i++) {
                    // A child that fails to parse, with any exception, becomes a null slot, so one
                    // bad clause does not reject the whole tree; AND and OR treat that slot as
                    // undecided.
                    try {
                        newOperand.add(fromJson(operandArray.getJSONObject(i), sdkContext));
                    } catch (Exception e) {
                        newOperand.add(null);
                    }
                }
                // Wrapped read-only, as the other collection operands are.
                operand = Collections.unmodifiableList(newOperand);
            }

        } else if (valueType == ValueType.LIST) {
            JSONArray operandArray = json.optJSONArray(strings[5]);
            if (operandArray == null) {
                operand = null;
            } else {
                List<Object> newOperand = new ArrayList<>();
                for (int i = 0; i != operandArray.length(); i++) {
                    // JSON nulls, and any item that is not a string or number, become null
                    // entries; these make evaluateList undecided unless some entry matches.
                    if (operandArray.isNull(i)) {
                        newOperand.add(null);
                        continue;
                    }
                    Object item = operandArray.get(i);
                    if (item instanceof String
                            || item instanceof Number) {
                        newOperand.add(operandArray.get(i));
                    } else {
                        newOperand.add(null);
                    }
                }
                operand = Collections.unmodifiableList(newOperand);
            }

        } else if (valueType == ValueType.SET
                && operator == Operator.INTERSECTS) {
            JSONArray operandArray = json.optJSONArray(strings[14]);
            if (operandArray == null) {
                operand = null;
            } else {
                // Strings are kept as they are and numbers by their toString, so 3 becomes "3" and
                // 2.5 becomes "2.5". Anything else becomes a null element, and duplicates
                // collapse.
                Set<Object> newOperand = new HashSet<>();
                for (int i = 0; i != operandArray.length(); i++) {
                    if (operandArray.isNull(i)) {
                        newOperand.add(null);
                        continue;
                    }
                    Object item = operandArray.get(i);
                    if (item instanceof String) {
                        newOperand.add((String) operandArray.get(i));
                    } else if (item instanceof Integer) {
                        newOperand.add(operandArray.get(i).toString());
                    } else if (item instanceof Number) {
                        newOperand.add(operandArray.get(i).toString());
                    } else {
                        newOperand.add(null);
                    }
                }
                operand = Collections.unmodifiableSet(newOperand);
            }

        } else if (valueType == ValueType.OBJECT
                && operator == Operator.MATCHES_OBJECT) {
            JSONObject operandObject = json.optJSONObject(strings[13]);
            if (operandObject == null) {
                operand = null;
            } else {
                // The object is turned into a map and passed through Checks.castValues with
                // String.class before being wrapped read-only.
                Map<String, Object> newOperand = JsonMapper.toMap(operandObject);
                operand = Collections.unmodifiableMap(
                        Checks.castValues(
                                newOperand, String.class));
            }

        } else {
            // Scalar and existence operands must be a string or a number; booleans, arrays and
            // objects are dropped to null.
            if (valueType == ValueType.SCALAR
                    || valueType == ValueType.EXISTENCE) {
                if (json.isNull(strings[16])) {
                    operand = null;
                } else {
                    operand = json.get(strings[2]);
                    if (!(operand instanceof String)
                            && !(operand instanceof Number)) {
                        operand = null;
                    }
                }
            } else {
                // Reached only by INVALID, since every other type's operators are handled above;
                // it logs and keeps whatever raw value is present.
                Logger.debug(tag, strings[7]);
                operand = json.opt(strings[15]);
            }
        }

        // Counted over the names rather than the accessor, because each later key overwrites the
        // accessor.
        int nonNullCount = Checks.countNonNull(propertyName, customPropertyName, keyName, platformPropertyName,
                namedPropertyName);
        if (nonNullCount > 1) {
            throw new JSONException(strings[3]);
        } else {
            return new TargetingCondition(valueType, accessor, operator, operand, sdkContext);
        }
    }

    /**
     * Writes the accessor's own fields, then the operator name, then the operand in a form chosen
     * by valueType. A null operand ends the object right after the operator.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (accessor != null) {
            accessor.writeTo(json);
        }
        json.put(strings[77], operatorName(this.operator));
        if (operand == null) {
            return json;
        }

        if (valueType == ValueType.COMPOUND) {
            List<TargetingCondition> operands = (List<TargetingCondition>) operand;
            JSONArray array = new JSONArray();
            for (TargetingCondition definition : operands) {
                // Null child slots are written as JSON null, which keeps each clause in its
                // position.
                if (definition == null) {
                    array.put(JSONObject.NULL);
                } else {
                    array.put(definition.toJson());
                }
            }
            json.put(strings[78], array);
        } else if (valueType == ValueType.LIST) {
            List<Object> operands = (List<Object>) operand;
            JSONArray array = new JSONArray();
            for (Object operand : operands) {
                array.put(operand);
            }
            json.put(strings[76], array);
        } else if (valueType == ValueType.SET) {
            Set<String> operands = (Set<String>) operand;
            JSONArray array = new JSONArray();
            for (String s : operands) {
                array.put(s);
            }
            json.put(strings[74], array);
        } else if (valueType == ValueType.OBJECT
                && operator == Operator.MATCHES_OBJECT) {
            Map<String, String> operandObject = (Map<String, String>) operand;
            json.put(strings[75], new JSONObject(operandObject));
        } else {
            // Scalar and existence operands, and the raw operand of an INVALID condition, are
            // written as they are.
            json.put(strings[73], operand);
        }

        return json;
    }

    /**
     * Serialises the conditions in list order; the first JSONException stops it.
     */
    public static JSONArray toJsonArray(List<TargetingCondition> conditions) throws JSONException {
        JSONArray array = new JSONArray();
        for (TargetingCondition c : conditions) {
            array.put(c.toJson());
        }
        return array;
    }

    /**
     * Only scalar and list conditions describe themselves here, with the accessor's current value
     * added. Other types return null, and toJsonArrayFor leaves them out. Reading the value can
     * call the accessor's onValueMissing.
     */
    public JSONObject toJsonFor(EvaluationContext ctx) throws JSONException {
        if ((valueType == ValueType.SCALAR || valueType == ValueType.LIST)) {
            JSONObject json = toJson();
            if (accessor != null) {
                json.put(strings[19], resolveValue(ctx));
            }
            return json;
        } else {
            return null;
        }
    }

    public static JSONArray toJsonArrayFor(Collection<TargetingCondition> conditions, EvaluationContext ctx) throws JSONException {
        JSONArray array = new JSONArray();
        for (TargetingCondition c : conditions) {
            JSONObject json = c.toJsonFor(ctx);
            if (json != null) {
                array.put(json);
            }
        }
        return array;
    }

    /**
     * Holds every condition that did not evaluate to true, so undecided ones count as not
     * matching. A condition listed twice appears once, and membership uses the conditions' equals
     * and hashCode.
     */
    public static Set<TargetingCondition> filterNotMatching(List<TargetingCondition> conditions, EvaluationContext ctx) {
        Set<TargetingCondition> result = new HashSet<>(conditions);
        result.removeAll(filterMatching(conditions, ctx));
        return result;
    }

    /**
     * Keeps only conditions whose result is exactly true; null and false are both left out.
     */
    public static Set<TargetingCondition> filterMatching(List<TargetingCondition> conditions, EvaluationContext ctx) {
        Set<TargetingCondition> result = new HashSet<>();
        for (TargetingCondition c : conditions) {
            Boolean value = c.evaluate(ctx);
            if (value != null && value) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Returns true, false, or null when the rule can't be decided: a bad type, no accessor, no
     * value, mismatched types or a bad pattern. Value-based types fetch the context value once and
     * pick a comparison by type; compound types recurse; existence types go to the value provider.
     */
    public Boolean evaluate(EvaluationContext ctx) {
        if (valueType == ValueType.INVALID) {
            Logger.debug(tag, strings[70]);
            return null;
        }
        if (valueType == ValueType.SCALAR
                || valueType == ValueType.LIST
                || valueType == ValueType.OBJECT
                || valueType == ValueType.SET) {
            if (accessor == null) {
                Logger.warn(tag, strings[71]);
                return null;
            }
            // Asked before the value is read, so whether to compare as a version is decided by the
            // accessor, not by the value's text.
            boolean isVersion = accessor.isVersion(ctx);
            Object value = resolveValue(ctx);
            // A missing value makes every value-based operator undecided, NOT_IN_LIST included.
            if (value == null) {
                return null;
            }

            if (valueType == ValueType.SCALAR) {
                return evaluateValue(value, isVersion);
            } else if (valueType == ValueType.LIST) {
                return evaluateList(value, isVersion);
            } else if (valueType == ValueType.SET) {
                return evaluateSet(value);
            } else {
                return evaluateMapList(value);
            }
        } else if (valueType == ValueType.COMPOUND) {
            return evaluateCompound(ctx);
        } else if (valueType == ValueType.EXISTENCE) {
            return evaluateProvider(ctx.getValueProvider());
        } else {
            Logger.severe(tag, strings[72] + valueType);
            return null;
        }
    }

    /**
     * The type check stops this from running on a non-scalar condition; the null check repeats the
     * one in evaluate.
     */
    private Boolean evaluateValue(Object value, boolean isVersion) {
        if (valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        }
        if (value == null) {
            Logger.debug(tag, strings[18]);
            return null;
        }
        return compareValues(value, operator, operand, isVersion);
    }

    /**
     * Mixed pairs are converted first. A numeric value with a string operand tries to parse the
     * operand, and a string value with a numeric operand tries to parse the value. A failed parse
     * leaves the pair mixed, which ends in an error log and null. Example: value "42" against
     * operand 40 with GREATER_THAN becomes 42.0 against 40.0 and gives true.
     */
    private static Boolean compareValues(Object v1, Operator op, Object v2, boolean isVersion) {
        if (v1 == null) {
            return null;
        }
        if (v1 instanceof Number && v2 instanceof String) {
            try {
                v2 = Double.valueOf((String) v2);
            } catch (NumberFormatException e) {
                // skip
            }
        }
        if (v1  instanceof String && v2 instanceof Number) {
            try {
                v1 = Double.valueOf((String) v1);
            } catch (NumberFormatException e) {
                // skip
            }
        }
        if (v1 instanceof String) {
            if (v2 != null) {
                if (v2 instanceof String) {
                    return compareStrings((String) v1, op, (String) v2, isVersion);
                } else {
                    Logger.error(tag, strings[62] + v2 + strings[55] + v2.getClass() + strings[54]);
                    return null;
                }
            } else {
                Logger.error(tag, strings[57]);
                return null;
            }
        } else if (v1 instanceof Number) {
            if (v2 != null) {
                if (v2 instanceof Number) {
                    return compareNumbers(((Number) v1).doubleValue(), op, ((Number) v2).doubleValue());
                } else {
                    Logger.error(tag, strings[61] + v2 + strings[59] + v2.getClass() + strings[60]);
                    return null;
                }
            } else {
                Logger.error(tag, strings[52]);
                return null;
            }
        } else if (v1 instanceof Boolean
                && v2 != null) {
            if (!(v2 instanceof String)) {
                return null;
            }
            if (v2.equals(strings[56])) {
                v2 = true;
            } else if (v2.equals(strings[53])) {
                v2 = false;
            } else {
                Logger.error(tag, strings[58] + v2);
                return null;
            }
            return compareBooleans((Boolean) v1, op, (Boolean) v2);
        } else if (v1 instanceof Boolean) {
            if (v2 != null || op != Operator.IS_TRUE) {
                return null;
            }
            return (Boolean) v1;
        }
        // Values of any other type, such as lists or maps, are undecided.
        return null;
    }

    private static Boolean compareBooleans(boolean v1, Operator op, boolean v2) {
        Logger.verbose(tag, strings[49] + operatorName(op) + strings[50] + v1 + strings[48] + v2);
        if (op == Operator.EQUALS) {
            return v1 == v2;
        } else {
            Logger.error(tag, strings[51] + op);
            return null;
        }
    }

    /**
     * Compares with a tolerance of 1e-8, so equality and the strict orders ignore tiny
     * floating-point error. Example: 0.1 + 0.2 against 0.3 differs by about 5.6e-17, so EQUALS is
     * true, GREATER_THAN false and LESS_THAN_OR_EQUAL true. A difference of exactly 1e-8 is
     * neither EQUALS nor NOT_EQUALS. Operators with no order, such as the regex ones, give null.
     */
    private static Boolean compareNumbers(double v1, Operator op, double v2) {
        Logger.verbose(tag, strings[47] + operatorName(op) + strings[46] + v1 + strings[45] + v2);
        double delta = 0.00000001;
        double difference = v1 - v2;

        if (op == Operator.EQUALS) {
            return Math.abs(difference) < delta;
        } else if (op == Operator.NOT_EQUALS) {
            return Math.abs(difference) > delta;
        } else if (op == Operator.GREATER_THAN) {
            return difference > delta;
        } else if (op == Operator.GREATER_THAN_OR_EQUAL) {
            return difference > -delta;
        } else if (op == Operator.LESS_THAN) {
            return difference < -delta;
        } else if (op == Operator.LESS_THAN_OR_EQUAL) {
            return difference < delta;
        } else {
            return null;
        }
    }

    /**
     * Regex operators apply whether or not the value is a version. Other strings compare only for
     * equality, ignoring case through toLowerCase in the default locale, so ordering operators on
     * them give null. Version strings support all six comparisons through compareVersions.
     * Example: "Beta" EQUALS "beta" is true when the value is not a version.
     */
    private static Boolean compareStrings(String v1, Operator op, String v2, boolean isVersion) {
        Logger.verbose(tag, strings[32] + operatorName(op) + strings[34] + v1 + strings[33] + v2);
        if (op == Operator.MATCHES_REGEX) {
            return matchesRegex(v1, v2);
        } else if (op == Operator.NOT_MATCHES_REGEX) {
            Boolean match = matchesRegex(v1, v2);
            if (match == null) {
                return null;
            } else {
                return !match;
            }
        } else if (!isVersion) {
            if (op == Operator.EQUALS) {
                return v1.toLowerCase().equals(v2.toLowerCase());
            } else if (op == Operator.NOT_EQUALS) {
                return !v1.toLowerCase().equals(v2.toLowerCase());
            } else {
                return null;
            }
        } else {
            try {
                if (op == Operator.EQUALS) {
                    return compareVersions(v1, v2) == 0;
                } else if (op == Operator.NOT_EQUALS) {
                    return compareVersions(v1, v2) != 0;
                } else if (op == Operator.GREATER_THAN) {
                    return compareVersions(v1, v2) > 0;
                } else if (op == Operator.GREATER_THAN_OR_EQUAL) {
                    return compareVersions(v1, v2) >= 0;
                } else if (op == Operator.LESS_THAN) {
                    return compareVersions(v1, v2) < 0;
                } else if (op == Operator.LESS_THAN_OR_EQUAL) {
                    return compareVersions(v1, v2) <= 0;
                } else {
                    return null;
                }
            } catch (NumberFormatException e) {
                Logger.error(tag, strings[31], e);
                return null;
            }
        }
    }

    /**
     * The operand is the pattern, and it must match the whole value, ignoring case: pattern "abc"
     * gives false for "xabc" but true for "ABC". An invalid pattern is logged and undecided. The
     * pattern is compiled again on every call.
     */
    private static Boolean matchesRegex(String v1, String v2) {
        try {
            Pattern regex = Pattern.compile(v2, Pattern.CASE_INSENSITIVE);
            Matcher matcher = regex.matcher(v1);
            return matcher.matches();
        } catch (PatternSyntaxException e) {
            Logger.notice(tag, strings[17] + v2);
            return null;
        }
    }

    /**
     * Walks compound children, skipping null slots, and asks every other condition for its key.
     * Only non-null, non-empty keys are added, so the set holds each URL once.
     */
    private void collectDependencies(Set<String> acc, EvaluationContext ctx)
            throws ApptimizeException, MalformedURLException, UnsupportedEncodingException {
        if (operand != null && valueType == ValueType.COMPOUND) {
            for (TargetingCondition d : ((List<TargetingCondition>) operand)) {
                if (d != null) {
                    d.collectDependencies(acc, ctx);
                }
            }
        } else {
            String key = resolveKey(ctx);
            if (key != null && "".compareTo(key) != 0) {
                acc.add(key);
            }
        }
    }

    /**
     * Only named-property accessors have a key: the name picks a URL template from the context,
     * which buildUrl fills with the context's arguments and user id. A named property with no
     * template throws ApptimizeException, which aborts getDependencies; other accessors give null.
     */
    private String resolveKey(EvaluationContext ctx)
            throws ApptimizeException, MalformedURLException, UnsupportedEncodingException {
        String key;
        String urlTemplate;
        if (accessor instanceof NamedPropertyAccessor) {
            key = ((NamedPropertyAccessor) accessor).getName();
            if (key != null) {
                urlTemplate = (String) ctx.getUrlTemplates().get(key);
            } else {
                urlTemplate = null;
            }

            if (urlTemplate != null) {
                return buildUrl(
                        urlTemplate, ctx.getArguments(), ctx.getUserId());
            } else {
                throw new ApptimizeException(
                        strings[84]);
            }
        } else {
            return null;
        }
    }

    /**
     * Fills the template's placeholders, parses the result as a URL, and appends the user id under
     * the query name at table index 67. Returns null when any placeholder has no argument; a
     * result that is not a valid URL throws MalformedURLException.
     */
    public static String buildUrl(String key, Map<String, Object> arguments, int userId)
            throws MalformedURLException, UnsupportedEncodingException {
        key = substitutePlaceholders(key, arguments);
        if (key == null) {
            return null;
        }

        URL url = new URL(key);
        url = appendQuery(url, strings[67], Integer.toString(userId));
        return url.toString();
    }

    /**
     * The name of each placeholder found is the pattern's first group. Its argument's toString is
     * URL-encoded with the charset named at index 88 and put in place of the match by
     * replaceFirst.
     */
    static String substitutePlaceholders(String key, Map<String, Object> arguments) throws UnsupportedEncodingException {
        Pattern placeholderRegex =
                Pattern.compile(strings[89]);
        Matcher matcher = placeholderRegex.matcher(key);
        while (matcher.find()) {
            String placeholderName = matcher.group(1);
            Object placeholderValue = arguments.get(placeholderName);
            // A missing argument aborts the whole substitution with null, even after earlier
            // placeholders were filled.
            if (placeholderValue == null) {
                return null;
            }
            String encodedValue = URLEncoder.encode(placeholderValue.toString(), strings[88]);
            key = matcher.replaceFirst(encodedValue);
            // The search restarts on the new string from just past the inserted value, so the next
            // find looks only at the text after it.
            int startAfterReplacement = matcher.start(0) + encodedValue.length();
            matcher = placeholderRegex.matcher(key);
            matcher.region(startAfterReplacement, key.length());
        }
        return key;
    }

    /**
     * Encodes name and value with the charsets named at indices 68 and 69, appends them to the
     * URL's full text and parses the result again, so a malformed result throws.
     */
    static URL appendQuery(URL url, String name, String value) throws MalformedURLException, UnsupportedEncodingException {
        String queryAppendPrefix = "";
        String existingQuery = url.getQuery();
        if (existingQuery != null && existingQuery.length() != 0) {
            queryAppendPrefix = "";
        }

        String encodedArg = queryAppendPrefix
                + URLEncoder.encode(name.toString(), strings[68])
                + ""
                + URLEncoder.encode(value.toString(), strings[69]);

        return new URL(url.toString() + encodedArg);
    }

    /**
     * Starts from an empty set. An exception from building any URL propagates, and no partial set
     * is returned.
     */
    public Set<String> getDependencies(EvaluationContext ctx)
            throws ApptimizeException, MalformedURLException, UnsupportedEncodingException {
        Set<String> acc = new HashSet<>();
        collectDependencies(acc, ctx);
        return acc;
    }

    /**
     * Steps through both strings' versionPattern matches side by side, parsing each as an int; a
     * string that runs out of matches counts as 0, so trailing zero parts don't matter. Example:
     * parts 1, 2 against 1, 2, 0 give 0, and 1, 10 against 1, 9 give 1, since parts compare as
     * numbers, not as text. Returns -1 or 1 at the first part that differs, else 0.
     */
    static int compareVersions(String v1, String v2) {
        Matcher matcher1 = versionPattern.matcher(v1);
        Matcher matcher2 = versionPattern.matcher(v2);

        boolean matched1;
        boolean matched2;
        for (matched1 = matched2 = true; matched1 || matched2; ) {
            int num1 = 0;
            if (matched1 = matcher1.find()) {
                num1 = Integer.parseInt(matcher1.group());
            }

            int num2 = 0;
            if (matched2 = matcher2.find()) {
                num2 = Integer.parseInt(matcher2.group());
            }

            if (num1 < num2) {
                return -1;
            } else if (num1 > num2) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Looks for the value among the operand's entries, first by equals and then by compareValues
     * with EQUALS, which brings number parsing, case-insensitive strings and version equality. A
     * match ends the search at once. A null entry or an undecided comparison leaves the answer
     * undecided only if no entry matches. Example: value "ABC" with entries [null, "abc"] is in
     * the list, but value "x" with the same entries gives null for IN_LIST and NOT_IN_LIST alike.
     */
    private Boolean evaluateList(Object value, boolean isVersion) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }
        List<Object> candidates = (List<Object>) operand;
        if (value == null) {
            Logger.debug(tag, strings[37]);
            return null;
        }
        Logger.verbose(tag, strings[42] + operatorName(operator) + strings[38] + value + strings[39] + candidates);
        Boolean inList = Boolean.FALSE;
        for (Object op : candidates) {
            if (op == null) {
                inList = null;
                Logger.verbose(tag, strings[41] + value + strings[35]);
            } else {
                if (value.equals(op)) {
                    inList = Boolean.TRUE;
                    Logger.verbose(tag, strings[40] + value + strings[36] + op);
                    break;
                }
                Boolean result = compareValues(value, Operator.EQUALS, op, isVersion);
                if (result == null) {
                    inList = null;
                } else if (result) {
                    inList = Boolean.TRUE;
                    break;
                }
            }
        }
        if (inList == null) {
            return null;
        }

        // NOT_IN_LIST negates only a decided answer.
        if (operator == Operator.NOT_IN_LIST) {
            return !inList;
        } else if (operator == Operator.IN_LIST) {
            return inList;
        } else {
            return null;
        }
    }

    /**
     * Treats the value as a set of strings and answers whether it shares any element with the
     * operand. Example: operand {"a", "b"} and value {"b", "c"} share "b", so the answer is true;
     * an empty value set gives false.
     */
    private Boolean evaluateSet(Object value) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }
        Set<String> newOperand = (Set<String>) operand;
        if (value == null) {
            Logger.debug(tag, strings[23]);
            return null;
        }
        Logger.verbose(tag, strings[22] + operatorName(operator) + strings[21] + value + strings[24] + newOperand);
        Set<String> solutionSet = (Set<String>)value;
        // A copy is needed because the operand is read-only and retainAll changes its receiver.
        Set<String> resultSet = new HashSet<>(newOperand);
        resultSet.retainAll(solutionSet);
        return new Boolean(!resultSet.isEmpty());
    }

    /**
     * Treats the value as a list of property maps. It answers true as soon as one of them, wrapped
     * as a BatchItem, gives the operand's BatchItem a match result of 0 or more under default
     * ComparisonOptions; an empty list gives false.
     */
    private Boolean evaluateMapList(Object value) {
        if (valueType != ValueType.OBJECT) {
            throw new IllegalStateException();
        }
        if (operator != Operator.MATCHES_OBJECT) {
            Logger.warn(tag, strings[82] + operator);
            return null;
        }
        if (operand == null) {
            return null;
        }
        Map<String, Object> newOperand = (Map<String, Object>) operand;
        List<Map<String, Object>> userList = (List<Map<String, Object>>) value;
        if (value == null) {
            Logger.debug(tag, strings[83]);
            return null;
        }
        Logger.verbose(tag, strings[80] + operatorName(operator) + strings[81] + value + strings[79] + newOperand);
        BatchItem item = new BatchItem(newOperand);

        for (Map<String, Object> userProps : userList) {
            int comparison = item.match(new BatchItem(userProps), new ComparisonOptions());
            if (comparison >= 0) {
                return true;
            }
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    private Boolean evaluateCompound(EvaluationContext ctx) {
        Boolean result;
        if (valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }
        List<TargetingCondition> clauses = (List<TargetingCondition>) operand;
        // An empty clause list is logged and undecided for every operator.
        if (clauses.size() < 1) {
            Logger.info(tag, strings[66]);
            return null;
        } else if (operator == Operator.AND) {
            result = Boolean.TRUE;
            for (TargetingCondition clause : clauses) {
                if (clause == null) {
                    result = null;
                    continue;
                }
                Boolean clauseResult = clause.evaluate(ctx);
                if (clauseResult == null) {
                    result = null;
                    continue;
                }
                if (!clauseResult) {
                    result = Boolean.FALSE;
                    break;
                }
            }
            return result;
        } else if (operator == Operator.OR) {
            result = Boolean.FALSE;
            for (TargetingCondition clause : clauses) {
                if (clause == null) {
                    result = null;
                    continue;
                }
                Boolean clauseResult = clause.evaluate(ctx);
                if (clauseResult == null) {
                    result = null;
                    continue;
                }
                if (clauseResult) {
                    result = Boolean.TRUE;
                    break;
                }
            }
            return result;
        } else if (operator == Operator.NOT) {
            // NOT needs exactly one clause and flips only a decided result.
            if (clauses.size() != 1) {
                Logger.severe(tag, strings[63]);
                return null;
            } else {
                TargetingCondition condition = clauses.get(0);
                if (condition == null) {
                    return null;
                }

                result = condition.evaluate(ctx);
                if (result == null) {
                    return null;
                }
                return !result;
            }
        } else if (operator == Operator.IS_UNDEFINED
                || operator == Operator.IS_DEFINED) {
            // Definedness asks only whether the single clause decides. A null slot or an undecided
            // result counts as undefined, and any decided result, even false, counts as defined.
            // Example: a clause that evaluates to false makes IS_DEFINED true and IS_UNDEFINED
            // false.
            if (clauses.size() == 1) {
                TargetingCondition condition = clauses.get(0);
                if (condition == null) {
                    return operator == Operator.IS_UNDEFINED;
                }

                result = condition.evaluate(ctx);
                if (result == null) {
                    return operator == Operator.IS_UNDEFINED;
                }

                return operator != Operator.IS_UNDEFINED;
            } else {
                Logger.severe(tag, strings[64] + operatorName(operator) + strings[65]);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The operand names what to look up. A missing or non-string operand makes the null-like
     * operators true and their opposites false. VALUE_IS_NULL is also true for a key the provider
     * doesn't contain, while HAS_VALUE asks only contains, so a key present with a null value both
     * has a value and is null. The operator checks parse the operand as an operator name and never
     * touch the provider.
     */
    private Boolean evaluateProvider(ValueProvider provider) {
        if (operand == null || !(operand instanceof String)) {
            if (operator == Operator.VALUE_IS_NULL || operator == Operator.HAS_NO_VALUE || operator == Operator.IS_UNKNOWN_OPERATOR) {
                return true;
            } else if (operator == Operator.VALUE_IS_NOT_NULL || operator == Operator.HAS_VALUE || operator == Operator.IS_KNOWN_OPERATOR) {
                return false;
            }

            Logger.error(tag, strings[26] + operatorName(operator));
            return null;
        } else if (operator == Operator.VALUE_IS_NULL) {
            return lookupValue((String) operand, provider) == null;
        } else if (operator == Operator.VALUE_IS_NOT_NULL) {
            return lookupValue((String) operand, provider) != null;
        } else if (operator == Operator.HAS_VALUE) {
            return hasValue((String) operand, provider);
        } else if (operator == Operator.HAS_NO_VALUE) {
            return !hasValue((String) operand, provider);
        } else if (operator == Operator.IS_KNOWN_OPERATOR) {
            String operatorText = (String) operand;
            Operator namedOperator = parseOperator(operatorText);
            return namedOperator != Operator.UNKNOWN;
        } else if (operator == Operator.IS_UNKNOWN_OPERATOR) {
            String operatorText = (String) operand;
            Operator namedOperator = parseOperator(operatorText);
            return namedOperator == Operator.UNKNOWN;
        } else {
            Logger.error(tag, strings[25] + operatorName(operator));
            return null;
        }
    }

    /**
     * Only value-based types may read through the accessor; compound and existence conditions
     * throw IllegalStateException. A null value is reported to the accessor through onValueMissing
     * before it is returned.
     */
    private Object resolveValue(EvaluationContext ctx) {
        if (!(valueType == ValueType.SCALAR
                || valueType == ValueType.LIST
                || valueType == ValueType.OBJECT
                || valueType == ValueType.SET)) {
            throw new IllegalStateException(strings[20]);
        }
        Object value = accessor.getValue(ctx);
        if (value == null) {
            accessor.onValueMissing();
        }
        return value;
    }

    /**
     * An absent key gives null after hasValue's log. A provider that throws a RuntimeException is
     * logged twice and also gives null, so a failed lookup looks the same as a null value.
     */
    private static Object lookupValue(String key, ValueProvider provider) {
        if (!hasValue(key, provider)) {
            return null;
        }

        try {
            Object value = provider.getValue(key);
            if (value == null) {
                Logger.info(tag, strings[86] + key);
            }
            return value;
        } catch (RuntimeException e) {
            Logger.error(tag, strings[85] + key, e);
            Logger.info(tag, strings[87] + key);
            return null;
        }
    }

    /**
     * Logs every absent key at info level.
     */
    private static boolean hasValue(String key, ValueProvider provider) {
        boolean hasValue = provider.contains(key);
        if (!hasValue) {
            Logger.info(tag, strings[29] + key +
                    strings[30]);
        }
        return hasValue;
    }

    /**
     * Unknown names are logged but still returned as UNKNOWN, and callers decide what that means.
     */
    static Operator parseOperator(String name) {
        Operator operator = Operator.fromString(name);
        if (operator == Operator.UNKNOWN) {
            Logger.warn(tag, strings[44] + name + strings[43]);
        }
        return operator;
    }

    /**
     * UNKNOWN is logged as an error, but its toString is still returned, so serialising never
     * fails here.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.UNKNOWN) {
            Logger.error(tag, strings[28] + operator + strings[27]);
        }
        return operator.toString();
    }

    /**
     * Operators missing from the map give INVALID with an error log; this includes UNKNOWN, which
     * the static block never maps.
     */
    static ValueType valueTypeOf(Operator operator) {
        if (typeByOperator.containsKey(operator)) {
            return typeByOperator.get(operator);
        } else {
            Logger.error(tag, strings[0] + operator + strings[1]);
            return ValueType.INVALID;
        }
    }

    // Package-level access to lookupValue.
    static Object findValue(String key, ValueProvider provider) {
        return lookupValue(key, provider);
    }
}
