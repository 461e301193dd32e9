package zaldetor.aqjms.spring;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;

import oracle.jms.AQjmsSession;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Required;

public class OracleAqDestinationFactoryBean implements FactoryBean {
    
    private QueueConnectionFactory connectionFactory;
    private String queueName; 
    private String queueUser;

    @Required
    public void setConnectionFactory(QueueConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    @Required
    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    @Required
    public void setQueueUser(String queueUser) {
        this.queueUser = queueUser;
    }

    public Object getObject() throws Exception {
	    // The cast holds only for an Oracle AQ factory; AQjmsSession.getQueue looks the queue up
	    // by owning schema and name, which plain JMS lacks. The queue it returns holds no session,
	    // so the connection is closed once it is looked up.
	    QueueConnection connection = connectionFactory.createQueueConnection();
	    try {
	        AQjmsSession session = (AQjmsSession) connection
	                .createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
	        return session.getQueue(queueUser, queueName);
	    } finally {
	        connection.close();
	    }
    }

    public Class getObjectType() {
        return Queue.class;
    }

    /**
     * Not a singleton, so every lookup opens, and closes again, a fresh connection and session.
     */
    public boolean isSingleton() {
        return false;
    }
}
