/*
 * Holds the queue names used by the messaging layer as string constants; each value is the kind of
 * queueName string that the send and receive utilities resolve into a connection factory and
 * destination.
 */
package com.zaldetor.jms.constants;

public class JmsQueueNamesConstants {


    public static final String PSXHASH_ID_QUEUE = "InitialHashQueue";
    public static final String PSXHASH_PSXID_QUEUE = "SingleRecordHashQueue";
    public static final String PSXHASH_BATCHID_QUEUE = "BatchIDHashQueue";
	public static final String PSXHASH_SMSRC_QUEUE = "SetMatchSourceHashQueue";	//SetMatch source ParentIDHashCode population
	public static final String PSXHASH_SMTRG_QUEUE = "SetMatchTargetHashQueue";		//SetMatch target ParentIDHashCode population

    public static final String PSX_PMMATCH_QUEUE = "PrimeMatchRequestQueue";
    public static final String PSX_MATCH_QUEUE = "SetMatchRequestQueue";
    public static final String PSX_STRENGTH_QUEUE = "StrengthsRequestQueue";
    /**
     * Same value as PSX_BPM_REQ_QUEUE, so both constants address one queue and messages sent
     * through either share it.
     */
    public static final String PSX_IMPORTMANAGER_QUEUE = "BPMRequestQueue";
    public static final String PSX_DATATRANSFER_QUEUE = "DataTransferRequestQueue";
    public static final String PSX_BPM_REQ_QUEUE = "BPMRequestQueue";
    public static final String PSX_BPM_RESP_QUEUE = "BPMResponseQueue";
    public static final String PSX_AUTOMERGING_QUEUE = "AutoMergingQueue";
    
    public static final String PSX_ENGINEMONITOR_QUEUE = "EngineMonitorQueue";
    
    public static final String PSX_INTERCONNECTIVITY_QUEUE = "ServicesResponseQueue";
    
}
