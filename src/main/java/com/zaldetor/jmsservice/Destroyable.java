package com.zaldetor.jmsservice;

/**
 * If a cahed variables need to implement this interface and reset in destroy
 * method
 * 
 */
public interface Destroyable {

	/**
	 * Implementations clear their cached state here, so the next access builds it again.
	 */
	public void destroy();

}
