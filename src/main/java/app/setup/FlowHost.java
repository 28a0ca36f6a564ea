/*
 * Step-flow actions that a hosting activity implements for StepNavigator to call.
 */
package app.setup;

public interface FlowHost {
    void nextStep();
    void skipStep();
    void finishFlow();
}
