/*
 * Keeps a table from string keys to animator classes and builds a new animator for a key by
 * calling, through reflection, that class's public constructor taking the home fragment. Callers
 * register classes with registerAnimatorForKey before asking for instances with getAnimatorForKey;
 * an unregistered key gives null.
 */
package org.renbenex.sugarsense.view.homeanimator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.sugarsense.fragments.SSHomeFragment;

public class SSHomeAnimatorFactory {

	/*Singleton*/
	private static SSHomeAnimatorFactory instance = null;
	private static final Object mutex = new Object();

	/**
	 * Lazily creates the shared factory under the mutex, so concurrent first calls get one
	 * instance. The constructor is public, so separate factories can still be created directly.
	 */
	public static SSHomeAnimatorFactory getInstance() {
		synchronized (mutex) {
			if (instance == null) {
				instance = new SSHomeAnimatorFactory();
			}
		}
		return instance;
	}

	private Map<String, Class<? extends SSHomeMenuAnimator>> mSSHomeAnimatorMappings;

	public SSHomeAnimatorFactory() {
		mSSHomeAnimatorMappings = new HashMap<String, Class<? extends SSHomeMenuAnimator>>();
	}

	/** Registration **/

	/**
	 * Used to register the animator class for a given key
	 * 
	 * @param key
	 * @param clazz
	 */
	public void registerAnimatorForKey(String key,
			Class<? extends SSHomeMenuAnimator> clazz) {
		// A second registration under the same key replaces the earlier class.
		mSSHomeAnimatorMappings.put(key, clazz);
	}

	/**
	 * Get a new instance of the animator registered for key
	 * 
	 * @param key
	 * @param fragment
	 * @return
	 */
	public SSHomeMenuAnimator getAnimatorForKey(String key,
			SSHomeFragment fragment) {
		Class<? extends SSHomeMenuAnimator> clazz = mSSHomeAnimatorMappings
				.get(key);
		// An unregistered key skips construction and falls through to return null. Every
		// successful call builds a fresh animator.
		if (clazz != null) {
			Constructor<? extends SSHomeMenuAnimator> constructor = null;
			try {
				// Only a public constructor taking exactly one SSHomeFragment matches.
				constructor = clazz.getConstructor(SSHomeFragment.class);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				// A failing constructor is printed and the method ends by returning null.
				return constructor.newInstance(fragment);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
