package lk.dialog.cemstatslibrary.messages.units;

/**
 * One test of a group: its task type (Actions.TASK_*), how many times it runs and the pause in
 * milliseconds between runs. Parameters may be null.
 */
public class TestRequest
{
    /**
     * For example, testIterations 3 with testInterval 5000 gives three runs with a pause of five
     * seconds after each of the first two.
     */
    public int testInterval;
    public int testIterations;
    /**
     * Boxed, so it is null until set; unboxing it into an int then throws NullPointerException.
     */
    public Integer testTypeID;
    public Parameters parameters;

    public int getTestInterval() {
        return testInterval;
    }

    public int getTestIterations() {
        return testIterations;
    }

    public Integer getTestTypeID() {
        return testTypeID;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setTestInterval(int testInterval) {
        this.testInterval = testInterval;
    }

    public void setTestIterations(int testIterations) {
        this.testIterations = testIterations;
    }

    public void setTestTypeID(Integer testTypeID) {
        this.testTypeID = testTypeID;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }
}
