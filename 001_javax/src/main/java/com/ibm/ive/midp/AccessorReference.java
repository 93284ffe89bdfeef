/*
 * Pairs an object with an IMediaAccessor through weak references, so neither is kept reachable.
 */
package com.ibm.ive.midp;

import java.lang.ref.WeakReference;

class AccessorReference 
{
	WeakReference fObject;
	WeakReference fAccessor;
	public AccessorReference(Object object,IMediaAccessor accessor){
		fObject = new WeakReference(object);
		fAccessor = new WeakReference(accessor);
	}
}
