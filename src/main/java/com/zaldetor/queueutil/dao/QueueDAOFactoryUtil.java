package com.zaldetor.queueutil.dao;

import com.zaldetor.queueutil.service.LocatorException;
import com.zaldetor.queueutil.service.PsxServiceLocator;

/**
 * Returns new instance of QueueDAO
 */
public class QueueDAOFactoryUtil {
	/**
	 * Utility class; not meant to be instantiated
	 */
	private QueueDAOFactoryUtil() {
	}

	public static IQueueDAO getQueueDAO() throws LocatorException {
		IQueueDAOFactory factory = PsxServiceLocator.getInstance()
				.queueDAOFactoryForClass(IQueueDAO.class, "jms");
		return factory.getQueueDAO();
	}

}
