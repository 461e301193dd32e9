package com.zaldetor.common.message;

import java.io.Serializable;
import java.util.Map;

/**
 * Payload that services send and receive as a JMS ObjectMessage: a batch id and its parameters.
 *
 */
public class ServiceMessage implements Serializable {

    /**
     * serialVersionUID field
     */
    private static final long serialVersionUID = 1L;

    private long psxIdBatchId;

    private Map<String, Object> paramMap;

    public long getPsxIdBatchId() {
        return psxIdBatchId;
    }

    public void setPsxIdBatchId(long psxIdBatchId) {
        this.psxIdBatchId = psxIdBatchId;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

}
