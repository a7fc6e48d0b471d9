package com.apptimize;

// The plain match of a targeting condition's object operand against the user's descriptors: no view around it.
public class ComparisonOptions implements MatchContext {
}
