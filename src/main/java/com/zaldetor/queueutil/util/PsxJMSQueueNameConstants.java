/*
 * Holds the JMS queue names as string constants, so that code can name a queue through a shared
 * field instead of repeating the literal. Several queues come in pairs, a plain name and a request
 * name, for example ImportManagerQueue and ImportManagerRequestQueue.
 */
package com.zaldetor.queueutil.util;

/**
 * JMS Queue Names.
 * 
 *
 */
public class PsxJMSQueueNameConstants {
	
	/**
	 * Field names and values do not always line up. For example, PSX_INTERCONNECTIVITY_QUEUE holds
	 * "ServicesResponseQueue" and PSX_MATCH_QUEUE holds "SetMatchRequestQueue", so check the value
	 * rather than inferring it from the name.
	 */
	public static final String PSX_IMPORTMANAGER_QUEUE    = "ImportManagerQueue";
	public static final String IMPORTMANAGER_REQUEST_QUEUE    = "ImportManagerRequestQueue";
	public static final String PSX_CLUSTER_INITIATE_QUEUE = "ClusterInitiateQueue";
	public static final String CLUSTER_REQUEST_QUEUE = "ClusterInitiateRequestQueue";
	public static final String PSX_AUTOMERGING_QUEUE = "AutoMergingQueue";
	public static final String AUTOMERGING_REQUEST_QUEUE = "AutoMergingRequestQueue";
	public static final String PSX_BPM_REQ_QUEUE = "BPMRequestQueue";
	public static final String PSX_BPM_RESP_QUEUE = "BPMResponseQueue";
	public static final String PSX_INTERCONNECTIVITY_QUEUE = "ServicesResponseQueue";
	public static final String PSX_DATATRANSFER_QUEUE = "DataTransferQueue";
	public static final String DATATRANSFER_REQUEST_QUEUE = "DataTransferRequestQueue";
	public static final String PSXHASH_ID_QUEUE = "InitialHashQueue";
	public static final String PSXHASH_PSXID_QUEUE = "SingleRecordHashQueue";
	public static final String PSXHASH_BATCHID_QUEUE = "BatchIDHashQueue";
	public static final String PSXHASH_SMSRC_QUEUE = "SetMatchSourceHashQueue";
	public static final String PSXHASH_SMTRG_QUEUE = "SetMatchTargetHashQueue";
	public static final String PSX_PMMATCH_QUEUE = "PrimeMatchRequestQueue";
	public static final String PSX_MATCH_QUEUE = "SetMatchRequestQueue";
	public static final String PSX_STRENGTH_QUEUE = "StrengthsRequestQueue";
	public static final String PSX_ENGINEMONITOR_QUEUE = "EngineMonitorQueue";
	public static final String PSX_LOGGING_QUEUE = "LoggingQueue";
	
}
