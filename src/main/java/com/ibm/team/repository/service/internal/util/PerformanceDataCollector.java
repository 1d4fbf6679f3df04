/*
 * Wraps objects in dynamic proxies that time each call made through the proxy, file the timing
 * under a signature key, and print a tab-separated table of call counts and total milliseconds.
 * The key is built from the method name and the runtime types of the arguments, the result or the
 * thrown exception. Each collector adds itself to a static registry and registers a shutdown hook,
 * so reportData runs when the JVM exits. The static newEpoch closes the current epoch on every
 * registered collector, moving each key's counters into a history so the report shows one column
 * pair per epoch. The invocation handler calls generateKey and then record in its finally block,
 * so both normal returns and thrown exceptions are counted.
 */
package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.model.RepositoryPackage;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

public class PerformanceDataCollector {

	/**
	 * Registry of every constructed collector, used by the static newEpoch; access is synchronized
	 * on the list itself.
	 */
	private static List instances = new ArrayList();
	
	/**
	 * Cloned from the constructor argument; the first entry supplies the report heading.
	 */
	private final Class[] interfacesToImplement; 
	/**
	 * Signature key to MethodData; written only inside the synchronized record and newEpochAux.
	 */
	private final Map data = new HashMap();;
	/**
	 * Per-Method cache of keys that do not depend on runtime values; guarded by its own monitor
	 * rather than the collector's.
	 */
	private final Map methodToKey = new HashMap();
	/**
	 * Index of the open epoch, starting at 0; new MethodData entries take it as their first epoch.
	 */
	private int currentEpoch = 0;
	/**
	 * When false, the first call seen for a key creates its entry but is not counted.
	 */
	private final boolean recordFirstCall;

	public PerformanceDataCollector(final Class[] interfacesToImplement, boolean recordFirstCall) {
		// The clone keeps later changes to the caller's array from altering the interfaces given
		// to new proxies.
		this.interfacesToImplement = (Class[]) interfacesToImplement.clone();
		this.recordFirstCall = recordFirstCall;
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());
		synchronized (instances) {
			instances.add(this);
		}
	}
	
	public PerformanceDataCollector(final Class interfaceToImplement, boolean recordFirstCall) {
		this(new Class[] {interfaceToImplement}, recordFirstCall );
	}

	/**
	 * Each proxy gets its own handler, but all proxies from one collector share its data map and
	 * key cache.
	 */
	public Object wrapObject(Object objectToWrap) {
		MyInvocationHandler handler = new MyInvocationHandler(objectToWrap);
		Object proxyObject = Proxy.newProxyInstance(
				objectToWrap.getClass().getClassLoader(),
				interfacesToImplement,
				handler);
		return proxyObject;
	}
	
	/**
	 * The header repeats one "Calls/Total ms" pair for epochs 0 through currentEpoch (currentEpoch
	 * 1 gives two pairs), and keys are sorted so rows come out alphabetically.
	 */
	public void reportData() {
		String[] keys = 
			(String[]) this.data.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		StringBuffer buf = new StringBuffer(2048);
		for (int epoch = 0; epoch <= currentEpoch; epoch++) {
			buf.append("Calls\tTotal ms\t");
		}
		buf.append("Signature\n");
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			MethodData md = (MethodData) this.data.get(key);
			md.tsvOutput(buf);
		}
		Class cls = this.interfacesToImplement[0];
		String preDashes = "--------- ";
		String postDashes = " ---------";
		// Printing holds the runtime class's monitor so reports from several collectors' shutdown
		// hooks do not interleave.
		synchronized (getClass()) {
			System.out.print(preDashes);
			System.out.print(cls.getName());
			System.out.println(postDashes);
			System.out.print(buf);
			System.out.print(preDashes);
			System.out.print("END");
			System.out.println(postDashes);
		}
	}
	
	/**
	 * Holding this collector's monitor keeps record from updating counters while they are being
	 * rolled into history.
	 */
	private synchronized void newEpochAux() {
		this.currentEpoch++;
		Iterator iter = this.data.values().iterator();
		while (iter.hasNext()) {
			MethodData md = (MethodData) iter.next();
			md.newEpoch();
		}
	}
	
	public static void newEpoch() {
		synchronized (instances) {
			Iterator iter = instances.iterator();
			while(iter.hasNext()) {
				PerformanceDataCollector pdc = (PerformanceDataCollector) iter.next();
				pdc.newEpochAux();
			}
		}
	}

	/**
	 * Keys for normal returns are looked up in the cache first; a call that threw always builds a
	 * fresh key, which is never cached. Example: a get(UUID) that returns a List whose first
	 * element is an ItemImpl gives "get(UUID) -> List<Item>", which is not cached because the List
	 * part came from the value.
	 */
	protected String generateKey(Method method, Object[] args, Object result, Throwable exception) {
		String key;
		if (exception == null) {
			String key1;
			synchronized (methodToKey) {
				key1 = (String) methodToKey.get(method);
			}
			if (key1 != null) {
				return key1;
			}
		} else {
			key = null;
		}
		StringBuffer buf = new StringBuffer();
		Class[] parameterTypes = method.getParameterTypes();
		buf.append(method.getName());
		buf.append('(');
		boolean canCacheKey = true;
		// A proxy receives null args when the interface method takes no parameters.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (i > 0) {
					buf.append(',');
					buf.append(' ');
				}
				Class declaredType = parameterTypes[i];
				Object arg = args[i];
				// Any parameter whose name came from its runtime value turns caching off for this
				// call.
				canCacheKey &= appendTypeName(buf, declaredType, arg);
			}
		}
		buf.append(')');
		if (exception != null) {
			canCacheKey = false;
			buf.append(" threw ");
			appendTypeName(buf, exception.getClass());
		} else {
			Class declaredType = method.getReturnType();
			// Void methods add nothing after the closing parenthesis.
			if (declaredType == void.class) {
				declaredType = null;
			} else {
				buf.append(" -> ");
				canCacheKey &= appendTypeName(buf, declaredType, result);
			}
		}
		key = buf.toString();
		if (canCacheKey) {
			synchronized (methodToKey) {
				this.methodToKey.put(method, key);
			}
		}
		
		return key;
	}

	/**
	 * Declared types whose names say little, so the runtime value's class, first element or name
	 * is shown instead.
	 */
	private static final Set keyAbstractTypes;
	static {
		HashSet set = new HashSet();
		set.add(RepositoryPackage.eINSTANCE.getItemHandle().getInstanceClass());
		set.add(RepositoryPackage.eINSTANCE.getItem().getInstanceClass());
		set.add(RepositoryPackage.eINSTANCE.getSimpleItemHandle().getInstanceClass());
		set.add(RepositoryPackage.eINSTANCE.getSimpleItem().getInstanceClass());
		set.add(RepositoryPackage.eINSTANCE.getManagedItem().getInstanceClass());
		set.add(RepositoryPackage.eINSTANCE.getManagedItemHandle().getInstanceClass());
		set.add(RepositoryPackage.eINSTANCE.getAuditableHandle().getInstanceClass());
		set.add(RepositoryPackage.eINSTANCE.getAuditable().getInstanceClass());
		set.add(RepositoryPackage.eINSTANCE.getUnmanagedItemHandle().getInstanceClass());
		set.add(RepositoryPackage.eINSTANCE.getUnmanagedItem().getInstanceClass());
		set.add(Class.class);
		set.add(Object.class);
		set.add(List.class);
		set.add(EClass.class);
		keyAbstractTypes = set;
	}
	
	/**
	 * Returns true only when the text came from the declared type alone and is therefore the same
	 * on every call. An abstract type with a null value prints its declared name but still returns
	 * false. Arrays recurse on the component type using the first element: String[] gives
	 * "String[]" and can be cached, while an Object[] holding an ItemImpl gives "Item[]" and
	 * cannot.
	 */
	private static boolean appendTypeName(StringBuffer buf, Class declaredType, final Object value) {
		boolean canCacheName = false;
		if (declaredType.isArray()) {
			canCacheName = appendTypeName(buf, declaredType.getComponentType(), firstArrayElement(value));
			buf.append("[]");
		} else if (! keyAbstractTypes.contains(declaredType)) {
			appendTypeName(buf, declaredType);
			canCacheName = true;
		} else if (value == null){
			appendTypeName(buf, declaredType);
		} else if (declaredType == List.class) {
			buf.append("List");
			// Only the first element is inspected; an empty list prints a bare "List".
			Object first = firstListElement(value);
			if (first != null) {
				buf.append('<');
				appendTypeName(buf, first.getClass());
				buf.append('>');
			}
		} else if (declaredType == EClass.class) {
			buf.append("EClass=");
			buf.append(((EClass)value).getName());
		} else if (declaredType == Class.class) {
			buf.append("Class=");
			appendTypeName(buf, (Class)value);
		} else {
			Class valueClass = value.getClass();
			appendTypeName(buf, valueClass);
		}
		return canCacheName;
	}
	
	/**
	 * Drops the package prefix, a trailing ";" and a trailing "Impl". For example,
	 * "[Ljava.lang.String;" is cut after the last dot to "String;" and then to "String".
	 */
	private static void appendTypeName(StringBuffer buf, Class clazz) {
		String name = clazz.getName();
		int dot = name.lastIndexOf('.');
		name = name.substring(dot + 1);
		if (name.endsWith(";")) {
			name = name.substring(0, name.length() - 1);
		}
		if (name.endsWith("Impl")) {
			name = name.substring(0, name.length() - 4);
		}
		buf.append(name);
	}

	private static Object firstArrayElement(Object anArray) {
		if (anArray == null || Array.getLength(anArray) == 0) {
			return null;
		}
		return Array.get(anArray, 0);
	}

	private static Object firstListElement(Object value) {
		List list = (List) value;
		if (list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * A new key's entry records the current epoch as its first. Unless recordFirstCall is set, the
	 * method returns there, so the first call's duration is never added.
	 */
	protected synchronized void record(long duration, String key) {
		MethodData methodData = (MethodData) data.get(key);
		if (methodData == null) {
			methodData = new MethodData(key, this.currentEpoch);
			data.put(key, methodData);
			if (!this.recordFirstCall) {
				return;
			}
		} else {
			int xDebug = 1;
			xDebug += 1;
		}
		methodData.callCount += 1;
		methodData.totalDuration += duration;
	}

	/**
	 * Counters for the open epoch; oldEpochs holds one {calls, ms} pair for each closed epoch
	 * since the key appeared.
	 */
	private static class MethodData {

		long callCount;
		long totalDuration;
		final String key;
		final int firstEpoch;
		List oldEpochs;

		public MethodData(String key, int currentEpoch) {
			this.key = key;
			this.firstEpoch = currentEpoch;
		}

		/**
		 * Returns the bare key when there are no calls, which avoids dividing by zero; the average
		 * uses integer division.
		 */
		public String toString() {
			if (this.callCount == 0) {
				return this.key;
			}
			StringBuffer b = new StringBuffer();
			b.append(key);
			b.append("\n  Called ");
			b.append(callCount);
			b.append(" times, avg duration ");
			b.append(totalDuration / callCount);
			b.append(" ms.");
			return b.toString();
		}

		public void newEpoch() {
			long[] data = {this.callCount, this.totalDuration};
			if (oldEpochs == null) {
				oldEpochs = new ArrayList();
			}
			oldEpochs.add(data);
			this.callCount = 0;
			this.totalDuration = 0;
		}

		/**
		 * Writes two empty cells for each epoch before the key existed, so its columns line up
		 * with the header. A key first seen in epoch 2 of three gets four tabs, then its current
		 * pair, then the key.
		 */
		public void tsvOutput(StringBuffer buf) {
			char tab = '\t';
			char newLine = '\n';
			for (int i = 0; i < firstEpoch; i++) {
				buf.append(tab);
				buf.append(tab);
			}
			if (oldEpochs != null) {
				Iterator iter = this.oldEpochs.iterator();
				while (iter.hasNext()) {
					long[] data = (long[]) iter.next();
					buf.append(data[0]);
					buf.append(tab);
					buf.append(data[1]);
					buf.append(tab);
				}
			}
			buf.append(callCount);
			buf.append(tab);
			buf.append(totalDuration);
			buf.append(tab);
			buf.append(key);
			buf.append(newLine);
		}
	}

	/**
	 * Inner class, so run reports on the collector that registered it.
	 */
	private class ShutdownHook extends Thread {

		public ShutdownHook() {
			// Nothing to do
		}

		public void run() {
			reportData();
		}
	}

	private class MyInvocationHandler implements InvocationHandler {

		private final Object wrappedObject;

		public MyInvocationHandler(Object objectToWrap) {
			this.wrappedObject = objectToWrap;
		}

		/**
		 * Durations use currentTimeMillis, so fast calls can record 0 ms. The target's own
		 * exception is unwrapped from InvocationTargetException and rethrown. Other reflection
		 * failures propagate with exception still null, and are keyed as if the call had returned
		 * null.
		 */
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			long start = System.currentTimeMillis();
			Object result = null;
			Throwable exception = null;
			try {
				result = method.invoke(wrappedObject, args);
				return result;
			} catch (InvocationTargetException e) {
				exception = e.getCause();
				throw e.getCause();
			} finally {
				long end = System.currentTimeMillis();
				String key = generateKey(method, args, result, exception);
				record(end - start, key);				
			}
		}
	}
}
