import com.zaldetor.common.message.ServiceMessage;
import com.zaldetor.queueutil.business.QueueManager;
import com.zaldetor.queueutil.util.PsxConstants;
import com.zaldetor.queueutil.util.PsxJMSQueueNameConstants;

/**
 * The library's example: sends a ServiceMessage with QueueManager by its queue-name key, reads it
 * back and prints its batch id. The README runs it against the broker that bin/servers starts.
 */
public class QueueManagerExample {

	public static void main(String[] args) throws Exception {
		String queueKey = PsxJMSQueueNameConstants.DATATRANSFER_REQUEST_QUEUE;
		QueueManager queueManager = QueueManager.getInstance();

		ServiceMessage request = new ServiceMessage();
		request.setPsxIdBatchId(4711L);
		queueManager.sendServiceMessage(queueKey, false, request);

		ServiceMessage received = queueManager.receiveServiceMessage(queueKey, false, 10000L,
				PsxConstants.AUTO_ACKNOWLEDGE);
		System.out.println("Received batch id: " + received.getPsxIdBatchId());
	}
}
