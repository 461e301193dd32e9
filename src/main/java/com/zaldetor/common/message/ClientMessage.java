package com.zaldetor.common.message;

import java.io.Serializable;

/**
 * Payload that clients send and receive as a JMS ObjectMessage.
 *
 */
public class ClientMessage implements Serializable {

    /**
     * serialVersionUID field
     */
    private static final long serialVersionUID = 1L;

    private long psxIdBatchId;

    public long getPsxIdBatchId() {
        return psxIdBatchId;
    }

    public void setPsxIdBatchId(long psxIdBatchId) {
        this.psxIdBatchId = psxIdBatchId;
    }

}
