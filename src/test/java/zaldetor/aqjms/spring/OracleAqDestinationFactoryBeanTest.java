/*
 * Checks that OracleAqDestinationFactoryBean's getObject opens a queue connection from its
 * factory, takes the queue named by its user and name properties from an AQ session, and closes
 * the connection. Mockito mocks replace the JMS objects, so no database is needed.
 */
package zaldetor.aqjms.spring;

import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;

import oracle.jms.AQjmsSession;

import org.junit.Test;

/**
 * No Oracle database runs here: the factory's session is a mock of Oracle's AQjmsSession.
 */
public class OracleAqDestinationFactoryBeanTest {

	@Test
	public void objectIsTheQueueOfTheConfiguredUserAndNameAndItsConnectionIsClosed() throws Exception {
		QueueConnectionFactory connectionFactory = mock(QueueConnectionFactory.class);
		QueueConnection connection = mock(QueueConnection.class);
		AQjmsSession session = mock(AQjmsSession.class);
		Queue queue = mock(Queue.class);
		when(connectionFactory.createQueueConnection()).thenReturn(connection);
		// Only a transacted session with AUTO_ACKNOWLEDGE is stubbed; other arguments would get
		// null from the mock, and getObject could not reach getQueue.
		when(connection.createQueueSession(true, Session.AUTO_ACKNOWLEDGE)).thenReturn(session);
		when(session.getQueue("PSX_OWNER", "PSX_REQUEST_Q")).thenReturn(queue);

		OracleAqDestinationFactoryBean factoryBean = new OracleAqDestinationFactoryBean();
		factoryBean.setConnectionFactory(connectionFactory);
		factoryBean.setQueueUser("PSX_OWNER");
		factoryBean.setQueueName("PSX_REQUEST_Q");

		// The very queue object from getQueue must be returned, and the connection closed
		// afterwards.
		assertSame(queue, factoryBean.getObject());
		verify(connection).close();
	}
}
