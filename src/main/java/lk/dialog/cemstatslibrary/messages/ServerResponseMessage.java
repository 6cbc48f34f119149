package lk.dialog.cemstatslibrary.messages;

import java.util.List;

import lk.dialog.cemstatslibrary.messages.units.TestRequest;

/**
 * A test command: the group of tests to run under one reference ID, and who asked for them. The
 * statistics server answers a report with one (as JSON); the app builds one for its own requests.
 */
public class ServerResponseMessage
{
    public int asyncTaskUpdateTime;
    public String testInitiatedBy;
    /**
     * Every test of the group runs under this one ID.
     */
    public String referenceID;
    /**
     * Null until set. The getter and setter hand over this same list, not a copy, so changes
     * through either show in the message.
     */
    public List<TestRequest> testGroup;

    public String getTestInitiatedBy() {
        return testInitiatedBy;
    }

    public String getReferenceID() {
        return referenceID;
    }

    public List<TestRequest> getTestGroup() {
        return testGroup;
    }

    public void setAsyncTaskUpdateTime(int asyncTaskUpdateTime) {
        this.asyncTaskUpdateTime = asyncTaskUpdateTime;
    }

    public void setTestInitiatedBy(String testInitiatedBy) {
        this.testInitiatedBy = testInitiatedBy;
    }

    public void setReferenceID(String referenceID) {
        this.referenceID = referenceID;
    }

    public void setTestGroup(List<TestRequest> testGroup) {
        this.testGroup = testGroup;
    }
}
