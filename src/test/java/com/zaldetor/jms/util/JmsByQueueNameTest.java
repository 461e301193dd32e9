/*
 * Drives the static send and receive helpers of PSXJmsSendUtils and PSXJmsSyncReceiveUtils, which
 * reach a queue and its connection factory by queue name, against one live queue. Each case starts
 * on an emptied queue, puts messages on with the send helpers and checks what the receive helpers
 * give back: the four payload kinds, selection by the "message" header, acknowledgement modes,
 * timeouts, purging and the error for an unknown name. Some cases also run command-line drivers
 * and JmsServiceLocator.main, catching what they print or whether their thread ends.
 */
package com.zaldetor.jms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetor.common.message.ClientMessage;
import com.zaldetor.common.message.ServiceMessage;
import com.zaldetor.jmsservice.JmsException;
import com.zaldetor.jmsservice.JmsServiceLocator;
import com.zaldetor.jmstest.PSXJmsSendUtilsTest;
import com.zaldetor.jmstest.PSXJmsSyncReceiveUtilsTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Before;
import org.junit.Test;

/**
 * Send, receive and purge by queue name through JNDI, against the shipped PsxJmsConfig.properties,
 * PSXJmsQueueNamesMap.properties and the broker on tcp://localhost:61616.
 */
public class JmsByQueueNameTest {

	/**
	 * Every case uses this one queue, so each relies on the purge in emptyQueue to start without
	 * leftovers from the case before.
	 */
	private static final String QUEUE = "BPMResponseQueue";

	/**
	 * Receive timeout in milliseconds for messages that were just sent; cases that expect nothing
	 * use 500 instead, so their null comes back quickly.
	 */
	private static final long WAIT = 3000L;

	@Before
	public void emptyQueue() throws Exception {
		// With a null property the purge removes messages with and without a header, as
		// purgeEmptiesTheQueue checks.
		PSXJmsSyncReceiveUtils.purgeQueue(QUEUE, null);
	}

	/**
	 * Public and static because QueueManagerTest builds its payloads with this and with
	 * serviceMessage.
	 */
	public static ClientMessage clientMessage(long batchId) {
		ClientMessage message = new ClientMessage();
		message.setPsxIdBatchId(batchId);
		return message;
	}

	public static ServiceMessage serviceMessage(long batchId) {
		ServiceMessage message = new ServiceMessage();
		message.setPsxIdBatchId(batchId);
		// The parameter map lets eachPayloadTravelsByQueueName check that a map inside the
		// serialized ServiceMessage survives the trip.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("file", "in.csv");
		message.setParamMap(params);
		return message;
	}

	/**
	 * Puts the value under the "message" key; the receive helpers' second argument is matched
	 * against this header value.
	 */
	static HashMap<String, Object> header(String value) {
		HashMap<String, Object> headers = new HashMap<String, Object>();
		headers.put("message", value);
		return headers;
	}

	@Test
	public void eachPayloadTravelsByQueueName() throws Exception {
		// Each payload kind is sent and read back before the next one goes, so every receive finds
		// exactly the message just sent.
		assertTrue(PSXJmsSendUtils.sendClientMessage(clientMessage(1L), QUEUE, true, null));
		assertEquals(1L, PSXJmsSyncReceiveUtils.receiveClientMessage(QUEUE, null, WAIT, true).getPsxIdBatchId());

		assertTrue(PSXJmsSendUtils.sendServiceMessage(serviceMessage(2L), QUEUE, true, null));
		ServiceMessage service = PSXJmsSyncReceiveUtils.receiveServiceMessage(QUEUE, null, WAIT, true);
		assertEquals(2L, service.getPsxIdBatchId());
		assertEquals("in.csv", service.getParamMap().get("file"));

		assertTrue(PSXJmsSendUtils.sendObjectMessage(header("any"), QUEUE, true, null));
		// HashMap equality compares entries, so a map that went through serialization still equals
		// a freshly built header("any").
		assertEquals(header("any"), PSXJmsSyncReceiveUtils.receiveObjectMessage(QUEUE, null, WAIT, true));

		assertTrue(PSXJmsSendUtils.sendTextMessage("plain text", QUEUE, true, null));
		assertEquals("plain text", PSXJmsSyncReceiveUtils.receiveTextMessage(QUEUE, null, WAIT, true));
	}

	@Test
	public void propertyPicksOnlyTheMessageWhoseHeaderMatches() throws Exception {
		// All four messages are on the queue at once; the receives below pick them out of send
		// order by header value, so a plain first-in receive would fail the asserts.
		PSXJmsSendUtils.sendClientMessage(clientMessage(1L), QUEUE, true, header("client"));
		PSXJmsSendUtils.sendServiceMessage(serviceMessage(2L), QUEUE, true, header("it's"));
		PSXJmsSendUtils.sendObjectMessage(Integer.valueOf(3), QUEUE, true, header("object"));
		PSXJmsSendUtils.sendTextMessage("four", QUEUE, true, header("text"));

		assertEquals("four", PSXJmsSyncReceiveUtils.receiveTextMessage(QUEUE, "text", WAIT, true));
		assertEquals(3, PSXJmsSyncReceiveUtils.receiveObjectMessage(QUEUE, "object", WAIT, true));
		// The value "it" is a prefix of "it's" and must not match; the apostrophe in "it's" must
		// still work, so the service message is found on the next line.
		assertNull(PSXJmsSyncReceiveUtils.receiveClientMessage(QUEUE, "it", 500L, true));
		assertEquals(2L, PSXJmsSyncReceiveUtils.receiveServiceMessage(QUEUE, "it's", WAIT, true).getPsxIdBatchId());
		assertEquals(1L, PSXJmsSyncReceiveUtils.receiveClientMessage(QUEUE, "client", WAIT, true).getPsxIdBatchId());
	}

	@Test
	public void receiveWithoutAutoAcknowledgeTakesTheMessageForGood() throws Exception {
		PSXJmsSendUtils.sendClientMessage(clientMessage(1L), QUEUE, true, null);
		// With the last argument false the message is still gone afterwards: the following receive
		// with true gets nothing within 500 ms.
		assertEquals(1L, PSXJmsSyncReceiveUtils.receiveClientMessage(QUEUE, null, WAIT, false).getPsxIdBatchId());
		assertNull(PSXJmsSyncReceiveUtils.receiveObjectMessage(QUEUE, null, 500L, true));

		PSXJmsSendUtils.sendTextMessage("once", QUEUE, true, null);
		assertEquals("once", PSXJmsSyncReceiveUtils.receiveTextMessage(QUEUE, null, WAIT, false));
		assertNull(PSXJmsSyncReceiveUtils.receiveTextMessage(QUEUE, null, 500L, true));
	}

	/**
	 * Passes only when the call throws JmsException; a send that returns, true or false, fails the
	 * test.
	 */
	private static void assertSendFails(Callable<Boolean> send) throws Exception {
		try {
			send.call();
			fail();
		} catch (JmsException expected) {
		}
	}

	@Test
	public void sendsFailWhileTheBrokerIsUnreachable() throws Exception {
		// The factory comes from the JmsServiceLocator singleton, so pointing it at port 1 on
		// localhost makes every later send through it fail until the URL is put back.
		ActiveMQConnectionFactory factory = (ActiveMQConnectionFactory) JmsServiceLocator.getInstance()
				.lookupJmsConnectionFactoryByQueueName(QUEUE);
		String brokerURL = factory.getBrokerURL();
		factory.setBrokerURL("tcp://localhost:1");
		try {
			assertSendFails(() -> PSXJmsSendUtils.sendClientMessage(clientMessage(1L), QUEUE, true, null));
			assertSendFails(() -> PSXJmsSendUtils.sendServiceMessage(serviceMessage(2L), QUEUE, true, null));
			assertSendFails(() -> PSXJmsSendUtils.sendObjectMessage(Integer.valueOf(3), QUEUE, true, null));
			assertSendFails(() -> PSXJmsSendUtils.sendTextMessage("four", QUEUE, true, null));
		} finally {
			// Restored in finally, since the other cases share this factory object and would
			// otherwise see the changed URL.
			factory.setBrokerURL(brokerURL);
		}
	}

	@Test
	public void timeoutGivesNullWhenNothingComes() throws Exception {
		// An empty queue gives null after the timeout rather than an exception.
		assertNull(PSXJmsSyncReceiveUtils.receiveObjectMessage(QUEUE, null, 500L, true));
		assertNull(PSXJmsSyncReceiveUtils.receiveTextMessage(QUEUE, null, 500L, true));
	}

	@Test
	public void minusOneWaitsForTheMessage() throws Exception {
		// The receive runs on another thread because -1 blocks until a message comes; the checked
		// JmsException is wrapped because a Supplier cannot throw it.
		CompletableFuture<String> text = CompletableFuture.supplyAsync(() -> {
			try {
				return PSXJmsSyncReceiveUtils.receiveTextMessage(QUEUE, null, -1L, true);
			} catch (JmsException e) {
				throw new IllegalStateException(e);
			}
		});
		// After a second the receive must still be waiting, showing -1 is not an immediate
		// timeout; text.get then gives it ten seconds to see the late message.
		Thread.sleep(1000L);
		assertFalse(text.isDone());
		PSXJmsSendUtils.sendTextMessage("late", QUEUE, true, null);
		assertEquals("late", text.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void purgeEmptiesTheQueue() throws Exception {
		PSXJmsSendUtils.sendClientMessage(clientMessage(1L), QUEUE, true, null);
		PSXJmsSendUtils.sendServiceMessage(serviceMessage(2L), QUEUE, true, header("x"));
		PSXJmsSendUtils.sendTextMessage("three", QUEUE, true, null);
		PSXJmsSyncReceiveUtils.purgeQueue(QUEUE, null);
		assertNull(PSXJmsSyncReceiveUtils.receiveObjectMessage(QUEUE, null, 500L, true));
	}

	@Test
	public void unknownQueueNameIsASystemConfigError() throws Exception {
		try {
			// An unknown name fails in the locator lookup and in the receive helper alike, both
			// with the message key errors.systemConfig.
			JmsServiceLocator.getInstance().lookupJmsConnectionFactoryByQueueName("NoSuchQueue");
			fail();
		} catch (JmsException e) {
			assertEquals("errors.systemConfig", e.getMessage());
		}
		try {
			PSXJmsSyncReceiveUtils.receiveObjectMessage("NoSuchQueue", null, 500L, true);
			fail();
		} catch (JmsException e) {
			assertEquals("errors.systemConfig", e.getMessage());
		}
	}

	@Test
	public void destroyMakesTheNextInstanceAnew() throws Exception {
		JmsServiceLocator first = JmsServiceLocator.getInstance();
		// destroy drops the singleton, so getInstance builds a new one, and the send and receive
		// that follow must still work through it.
		first.destroy();
		JmsServiceLocator second = JmsServiceLocator.getInstance();
		assertNotSame(first, second);
		assertTrue(PSXJmsSendUtils.sendTextMessage("again", QUEUE, true, null));
		assertEquals("again", PSXJmsSyncReceiveUtils.receiveTextMessage(QUEUE, null, WAIT, true));
	}

	/** The receive driver waits without end, so a message that was never sent fails on time. */
	@Test(timeout = 30000L)
	public void sendDriverPutsBatch100OnBPMRequestQueue() throws Exception {
		// Empties the driver's queue first, so the batch read at the end can only be the one the
		// driver just sent.
		PSXJmsSyncReceiveUtilsTest.purgeQueueTest(null, null);
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a buffer so the driver's printed result can be searched; the
		// finally block puts the console back even when main throws.
		System.setOut(new PrintStream(out, true));
		try {
			PSXJmsSendUtilsTest.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("ClientMessageTest::true"));
		// Batch id 100 must be what the driver put on its queue.
		assertEquals(100L, PSXJmsSyncReceiveUtilsTest.receiveClientMessageTest(null, null, 0L, true).getPsxIdBatchId());
	}

	@Test
	public void locatorMainEndsOnlyOnItsBatchHeader() throws Exception {
		String queue = "PSX.REQUEST.QUEUE";
		PSXJmsSyncReceiveUtils.purgeQueue(queue, null);
		// JmsServiceLocator.main blocks, so it runs on its own thread; as a daemon it cannot keep
		// the JVM alive if it never ends.
		Thread main = new Thread(() -> {
			try {
				JmsServiceLocator.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		main.setDaemon(true);
		main.start();
		// A message with header "1" must not end main: two seconds later the thread is still
		// alive.
		PSXJmsSendUtils.sendServiceMessage(serviceMessage(1L), queue, true, header("1"));
		main.join(2000L);
		assertTrue(main.isAlive());
		// Only this header value ends main, within ten seconds; the batch-1 message is still on
		// the queue afterwards, so main left it there.
		PSXJmsSendUtils.sendServiceMessage(serviceMessage(2L), queue, true, header("17403797880107632"));
		main.join(10000L);
		assertFalse(main.isAlive());
		assertEquals(1L, PSXJmsSyncReceiveUtils.receiveServiceMessage(queue, null, WAIT, true).getPsxIdBatchId());
	}
}
