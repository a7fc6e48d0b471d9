package com.apptimize;

/**
 * Receives enrollment and unenrollment events for experiments.
 */
public interface ExperimentEventListener
{
	public void onEnrollment(TestDefinition testDefinition);

	public void onUnenrollment(TestDefinition testDefinition, Apptimize.UnenrollmentReason reason);
}
