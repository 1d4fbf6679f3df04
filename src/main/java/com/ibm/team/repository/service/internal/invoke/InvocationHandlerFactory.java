package com.ibm.team.repository.service.internal.invoke;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class InvocationHandlerFactory {

  // map of Class to ClassName. This is for interfaces that represent the common API (proxied class)
  private Map<Class, String> proxyClassToInstanceClassName;

  // map of ClassName to Class. This is the reverse lookup map
  private Map<String, Class> instanceClassNameToProxyClass;

  // this is a cache of proxyClasses to instance classes. The lookup is done
    // lazily and the load is defined by the proxyClassToInstanceClassName map.
    /*
     * The name, Class.forName(x).getName(), of a class must be unique relative to the classloaders of the two classes.
     * Therefore, the key for the proxyClassToInstanceClass map is the interface class itself, not the interface
     * classname. The definition, proxyClassToInstanceClassName, is based upon classnames. However, since the key of the
     * map is the name, the runtime representation (Class) of the interface (key) is correct in the same classloader as
     * the interface is defined.
     */
    // Example: X is defining the interface and defines IClass, Y is using the interface and implementing IClass.
  // X's classloader = load("IClass")
  // Y's classloader = load("IClass")
  // X.getClass() != Y.getClass() when class loaded from unrelated classloaders.
    private Map<Class, Class> proxyClassToInstanceClass = new HashMap<Class, Class>(5);

  /**
   * Both maps are held by reference and must describe the same pairs in opposite directions.
   */
  public InvocationHandlerFactory(Map<Class, String> proxyClassToInstanceClassName,
	  Map<String, Class> instanceClassNameToProxyClass)
    {
    this.proxyClassToInstanceClassName = proxyClassToInstanceClassName;
    this.instanceClassNameToProxyClass = instanceClassNameToProxyClass;
  }

  /**
   * Seeds the cache with the instance's own class, so this pair never needs a class load.
   */
  public InvocationHandlerFactory(Class proxyClass, Object instance) {
	proxyClassToInstanceClassName = new HashMap<Class, String>(1);
	instanceClassNameToProxyClass = new HashMap<String, Class>(1);

    proxyClassToInstanceClassName.put(proxyClass, instance.getClass().getName());
    instanceClassNameToProxyClass.put(instance.getClass().getName(), proxyClass);
    proxyClassToInstanceClass.put(proxyClass, instance.getClass());
  }

  protected DynamicInvocationHandler newInstance(Object target) {
    return new DynamicInvocationHandler(target, this);
  }

  protected Class getProxyClass(Class instanceClass) {
    // Matching is by name, so a class with this name from any loader maps to the same proxy
    // interface.
    return instanceClassNameToProxyClass.get(instanceClass.getName());
  }

  /**
   * Loads the mapped class through the context object's class loader, so the result matches the
   * target's loader. Unmapped types give null, and callers keep the declared type. A failed
   * loadClass propagates and caches nothing.
   */
  protected Class getInstanceClass(Class proxyClass, Object context) throws ClassNotFoundException {
    synchronized (proxyClassToInstanceClass) {
      Class result = proxyClassToInstanceClass.get(proxyClass);
      if (result == null) {
        String name = proxyClassToInstanceClassName.get(proxyClass);
        if (name != null) {
          result = context.getClass().getClassLoader().loadClass(name);
        }
        proxyClassToInstanceClass.put(proxyClass, result);
      }
      return result;
    }
  }

  /**
   * Null stays null. Objects with no mapped proxy interface are returned unwrapped.
   */
  public Object wrap(Object target) {
    if (target == null) {
      return null;
    }
    Class proxyClass = findProxyClass(target.getClass());
    if (proxyClass == null)
      return target;
    // The proxy is defined in the interface's loader, so callers on that side can cast it.
    return Proxy.newProxyInstance(proxyClass.getClassLoader(), new Class[] { proxyClass }, newInstance(target));
  }

  /**
   * Search order: the class itself, then its interfaces depth first, then the superclass chain.
   * The first match wins.
   */
  private Class findProxyClass(Class clazz) {
    if (clazz == null)
      return null;
    Class proxyClass = getProxyClass(clazz);
    if (proxyClass != null)
      return proxyClass;

    Class[] interfaces = clazz.getInterfaces();
    for (int i = 0; i < interfaces.length; i++) {
      proxyClass = findProxyClass(interfaces[i]);
      if (proxyClass != null)
        return proxyClass;
    }
    return findProxyClass(clazz.getSuperclass());
  }

}
