/*
 * Exercises the QueueManager singleton, which sends and receives payloads through a Spring
 * JmsTemplate, on one live queue addressed by a key that the queue-name map resolves. Each case
 * gets the instance and purges the queue first, then checks the four payload kinds with and
 * without a header map, key against physical-name addressing, selectors, timeouts, purge and the
 * broker check. The last case clears PsxJMSSpringServiceLocator's singleton by reflection to show
 * that a failed load is tried again.
 */
package com.zaldetor.queueutil.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.zaldetor.jms.util.JmsByQueueNameTest.clientMessage;
import static com.zaldetor.jms.util.JmsByQueueNameTest.serviceMessage;

import com.zaldetor.common.message.ClientMessage;
import com.zaldetor.queueutil.dao.DAOException;
import com.zaldetor.queueutil.service.LocatorException;
import com.zaldetor.queueutil.service.PsxJMSSpringServiceLocator;
import com.zaldetor.queueutil.util.PsxConstants;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Before;
import org.junit.Test;

/**
 * QueueManager through Spring's JmsTemplate, against the shipped DAOConfig.properties,
 * jms-spring-config.xml, PSXJmsQueueNamesMap.properties and the broker on tcp://localhost:61616.
 */
public class QueueManagerTest {

	/**
	 * The boolean after the queue string means physical queue name when true and map key when
	 * false; the cases mix both on one queue, so this key must resolve to a queue of the same
	 * name.
	 */
	private static final String KEY = "EngineMonitorQueue";

	private static final long WAIT = 3000L;

	/**
	 * Acknowledgement mode passed to most receives; CLIENT_ACKNOWLEDGE is used once to show it
	 * also returns the message.
	 */
	private static final byte AUTO = PsxConstants.AUTO_ACKNOWLEDGE;

	private QueueManager queueManager;

	@Before
	public void emptyQueue() throws Exception {
		queueManager = QueueManager.getInstance();
		queueManager.purgeQueue(KEY, false);
	}

	/**
	 * The header name PsxIdBatchId is what selectors such as "PsxIdBatchId = 200" test, and its
	 * value is the batch id as a Long.
	 */
	static Map<String, Object> batchHeader(long batchId) {
		return Collections.<String, Object>singletonMap("PsxIdBatchId", batchId);
	}

	@Test
	public void eachPayloadTravelsByKeyAndByPhysicalName() throws Exception {
		queueManager.sendServiceMessage(KEY, false, serviceMessage(1L), batchHeader(1L));
		queueManager.sendServiceMessage(KEY, true, serviceMessage(2L));
		// Message 1 went by key and comes back by physical name, message 2 the other way round, in
		// send order.
		assertEquals(1L, queueManager.receiveServiceMessage(KEY, true, WAIT, AUTO).getPsxIdBatchId());
		assertEquals(2L, queueManager.receiveServiceMessage(KEY, false, WAIT, PsxConstants.CLIENT_ACKNOWLEDGE)
				.getPsxIdBatchId());

		queueManager.sendClientMessage(KEY, false, clientMessage(3L), batchHeader(3L));
		queueManager.sendClientMessage(KEY, false, clientMessage(4L));
		assertEquals(3L, queueManager.receiveClientMessage(KEY, false, WAIT, AUTO).getPsxIdBatchId());
		assertEquals(4L, queueManager.receiveClientMessage(KEY, false, WAIT, AUTO).getPsxIdBatchId());

		queueManager.sendObjectMessage(KEY, false, Integer.valueOf(5), batchHeader(5L));
		queueManager.sendObjectMessage(KEY, false, Integer.valueOf(6));
		assertEquals(5, queueManager.receiveObjectMessage(KEY, false, WAIT, AUTO));
		assertEquals(6, queueManager.receiveObjectMessage(KEY, false, WAIT, AUTO));

		queueManager.sendTextMessage(KEY, false, "seven", batchHeader(7L));
		queueManager.sendTextMessage(KEY, false, "eight");
		assertEquals("seven", queueManager.receiveTextMessage(KEY, false, WAIT, AUTO));
		assertEquals("eight", queueManager.receiveTextMessage(KEY, false, WAIT, AUTO));

		// This overload names the Spring template bean; with the constant bean id it must send and
		// receive like the overloads without it.
		queueManager.sendServiceMessage(KEY, false, serviceMessage(9L), PsxConstants.JMS_SPRING_JMSTEMPLATE_BEAN_ID);
		assertEquals(9L, queueManager.receiveServiceMessage(KEY, false, WAIT, AUTO,
				PsxConstants.JMS_SPRING_JMSTEMPLATE_BEAN_ID).getPsxIdBatchId());
	}

	@Test
	public void unknownKeyFailsBeforeAnythingIsSent() throws Exception {
		try {
			queueManager.sendServiceMessage("NoSuchQueueKey", false, serviceMessage(1L));
			fail();
		} catch (DAOException e) {
			// The key lookup fails with DAOException before any send; taken as a physical name the
			// same string is just an empty queue, so receiving from it gives null after 500 ms.
			assertEquals("Given Queue Name not found in QueueNameProperties file", e.getMessage());
		}
		assertNull(queueManager.receiveObjectMessage("NoSuchQueueKey", true, 500L, AUTO));
	}

	@Test
	public void newInstanceServesKeysAndPhysicalNames() throws Exception {
		// getNewInstance returns a separate manager that must resolve keys and physical names the
		// same way as the singleton.
		QueueManager newInstance = QueueManager.getNewInstance();
		newInstance.sendTextMessage(KEY, true, "physical");
		newInstance.sendTextMessage(KEY, false, "by key");
		assertEquals("physical", newInstance.receiveTextMessage(KEY, false, WAIT, AUTO));
		assertEquals("by key", newInstance.receiveTextMessage(KEY, true, WAIT, AUTO));
	}

	@Test
	public void timeoutGivesNullWhenNothingComes() throws Exception {
		assertNull(queueManager.receiveServiceMessage(KEY, false, 500L, AUTO));
		assertNull(queueManager.receiveServiceMessage(KEY, false, 500L, AUTO,
				PsxConstants.JMS_SPRING_JMSTEMPLATE_BEAN_ID));
	}

	@Test
	public void selectorTakesOnlyTheMatchingMessage() throws Exception {
		queueManager.sendClientMessage(KEY, false, clientMessage(100L), batchHeader(100L));
		queueManager.sendClientMessage(KEY, false, clientMessage(200L), batchHeader(200L));
		// Two messages wait; the selector takes batch 200 past the earlier 100, a selector
		// matching nothing ends in DAOException rather than null, and 100 is still there for the
		// plain receive.
		ClientMessage selected = (ClientMessage) queueManager.receiveSelectedMessage(KEY, false, WAIT, AUTO,
				"PsxIdBatchId = 200");
		assertEquals(200L, selected.getPsxIdBatchId());
		try {
			queueManager.receiveSelectedMessage(KEY, false, 500L, AUTO, "PsxIdBatchId = 300");
			fail();
		} catch (DAOException expected) {
		}
		assertEquals(100L, queueManager.receiveClientMessage(KEY, false, WAIT, AUTO).getPsxIdBatchId());
	}

	/** The purge in emptyQueue leaves the shared template with its short timeout. */
	@Test
	public void selectedReceiveWithMinusOneWaitsForTheMessage() throws Exception {
		// Runs on another thread because -1 blocks until a matching message arrives; checked
		// exceptions are wrapped for the Supplier.
		CompletableFuture<Object> selected = CompletableFuture.supplyAsync(() -> {
			try {
				return queueManager.receiveSelectedMessage(KEY, false, -1L, AUTO, "PsxIdBatchId = 300");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Thread.sleep(1000L);
		// Still waiting after a second shows -1 is not treated as a short timeout.
		assertFalse(selected.isDone());
		queueManager.sendClientMessage(KEY, false, clientMessage(300L), batchHeader(300L));
		assertEquals(300L, ((ClientMessage) selected.get(10, TimeUnit.SECONDS)).getPsxIdBatchId());
	}

	@Test
	public void purgeEmptiesTheQueue() throws Exception {
		queueManager.sendTextMessage(KEY, false, "one");
		queueManager.sendServiceMessage(KEY, false, serviceMessage(2L));
		// purgeQueue reports true, and nothing of either payload kind is left for a receive within
		// 500 ms.
		assertTrue(queueManager.purgeQueue(KEY, false));
		assertNull(queueManager.receiveObjectMessage(KEY, false, 500L, AUTO));
	}

	@Test
	public void mqIsActiveOnlyWhileTheBrokerAnswers() throws Exception {
		assertTrue(queueManager.isMQActive());
		// The factory belongs to the singleton locator's template, which QueueManager uses; it is
		// pointed at port 1 and restored in finally so later cases reach the broker again.
		ActiveMQConnectionFactory factory = (ActiveMQConnectionFactory) PsxJMSSpringServiceLocator.getInstance()
				.getJmsTemplate().getConnectionFactory();
		String brokerURL = factory.getBrokerURL();
		factory.setBrokerURL("tcp://localhost:1");
		try {
			// An unreachable broker makes isMQActive throw DAOException instead of returning
			// false.
			queueManager.isMQActive();
			fail();
		} catch (DAOException expected) {
		} finally {
			factory.setBrokerURL(brokerURL);
		}
	}

	@Test
	public void springLocatorLoadsAgainAfterAFailedFirstLoad() throws Exception {
		// The static instance field is saved and cleared so getInstance must load from scratch;
		// the saved object is put back at the end so other cases keep the same locator.
		Field instance = PsxJMSSpringServiceLocator.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object loaded = instance.get(null);
		instance.set(null, null);
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// A class loader with no URLs and a null parent finds no classpath resources, so this load
		// must fail with LocatorException.
		thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			PsxJMSSpringServiceLocator.getInstance();
			fail();
		} catch (LocatorException expected) {
		} finally {
			thread.setContextClassLoader(loader);
		}
		try {
			// With the real loader back, the next getInstance must load again rather than keep the
			// failure.
			assertNotNull(PsxJMSSpringServiceLocator.getInstance().getJmsTemplate());
		} finally {
			instance.set(null, loaded);
		}
	}
}
