/*
 * Forwards calls made on a proxy to a target object whose classes may come from another class
 * loader. Each call first unwraps proxy arguments back to their targets. It then finds the target
 * method by name, with parameter types mapped through the factory, and invokes it. The result is
 * wrapped through the factory, and iterator results get a ProxyIterator so each element is wrapped
 * as it is read.
 */
package com.ibm.team.repository.service.internal.invoke;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;

class DynamicInvocationHandler implements InvocationHandler {

  class ProxyIterator implements Iterator {

    private Iterator target;

    public ProxyIterator(Iterator target) {
      this.target = target;
    }

    public boolean hasNext() {
      return target.hasNext();
    }

    public Object next() {
      Object result = target.next();
      return doWrap(result);
    }

    public void remove() {
      target.remove();
    }

  }

  private Object target;

  private InvocationHandlerFactory factory;

  public DynamicInvocationHandler(Object target, InvocationHandlerFactory loader) {
    this.target = target;
    this.factory = loader;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    Object[] unwrappedArgs = unwrap(args);
    Method targetMethod = findTargetMethod(method);
    Object invocationResult;
    try {
      invocationResult = targetMethod.invoke(target, unwrappedArgs);
    } catch (InvocationTargetException e) {
      // Rethrows the target's own exception, so callers of the proxy see it rather than the
      // reflection wrapper.
      throw e.getCause();
    }
    return wrapResult(invocationResult);
  }

  private Object doWrap(Object result) {
    return factory.wrap(result);
  }

  private Object wrapResult(Object invocationResult) {
    // Iterators are checked first, so an iterator result is never passed to the factory's wrap.
    if (invocationResult instanceof Iterator) {
      return new ProxyIterator((Iterator) invocationResult);
    } else {
      return doWrap(invocationResult);
    }
  }

  private Method findTargetMethod(Method method) throws SecurityException, NoSuchMethodException,
          ClassNotFoundException {
    Class[] parameterTypes = getTargetArgTypes(method.getParameterTypes());
    return target.getClass().getMethod(method.getName(), parameterTypes);
  }

  private Class[] getTargetArgTypes(Class[] argTypes) throws ClassNotFoundException {
    Class[] result = new Class[argTypes.length];
    for (int i = 0; i < result.length; i++) {
      Class instanceClass = factory.getInstanceClass(argTypes[i], target);
      // When the factory maps no instance class for a parameter type, that type is used unchanged;
      // for example, String stays String.
      result[i] = instanceClass == null ? argTypes[i] : instanceClass;
    }
    return result;
  }

  private Object[] unwrap(Object[] args) {
    // A call with no arguments arrives as null, which Method.invoke accepts as an empty argument
    // list.
    if (args == null) {
      return null;
    }
    Object[] result = new Object[args.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = unwrap(args[i]);
    }
    return result;
  }

  private Object unwrap(Object arg) {
    // Only proxies backed by this handler type are unwrapped, and any other object passes through
    // unchanged.
    if (arg instanceof Proxy) {
      InvocationHandler handler = Proxy.getInvocationHandler(arg);
      if (handler instanceof DynamicInvocationHandler) {
        return ((DynamicInvocationHandler) handler).getTarget();
      }
    }
    return arg;
  }

  public Object getTarget() {
    return target;
  }

}
