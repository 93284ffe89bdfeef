package com.ibm.ive.midp;

/**
 * Growable array of objects compared by identity.
 */
public class FastVector {
	private static final int DEFAULT_START_SIZE = 4;
	private static final boolean PERFORM_ERROR_CHECKING = false;

	private Object [] elements;
	private int size = 0;

	/**
	 * Create a vector with a default size
	 */
	public FastVector(){
		this(DEFAULT_START_SIZE);
	}

	/**
	 * Create a vector with a custom size
	 * Used when you think you know how many elements will be inserted
	 * into the vector.
	 * @param startSize The starting number of elements that this 
	 * vector will contain before expanding.
	 */
	public FastVector(int startSize){
		elements = new Object[startSize];
	}
	
	public boolean contains(Object object){
		for (int i = 0; i < size; i++) {
			if (elements[i] == object)
				return true;
		}
		return false;
	}
	
	public int size(){
		return size;
	}
	
	/**
	 * Only the array length bounds pos; callers must keep it below size().
	 */
	public Object elementAt(int pos){
		return elements[pos];
	}

	public void insertElementAt(Object object, int pos){
		// Grows first so the one-slot shift and the write at pos both fit.
		doubleSizeIfNecessary();
		if (pos != size) //if not inserting at the end, then do copy
			System.arraycopy(elements,pos,elements,pos+1,size-pos);
		size++;
		elements[pos] = object;
	}

	public void setElementAt(Object object, int pos){
		elements[pos] = object;
	}

	public void addElement(Object object){
		doubleSizeIfNecessary();
		elements[size++] = object;
	}
	
	/**
	 * The copy's capacity equals the size, so its next add doubles it.
	 */
	public FastVector clone(){
		FastVector result = new FastVector(this.size);
		System.arraycopy(elements,0,result.elements,0,size);
		result.size = this.size;
		return result;
	}

	public int indexOf(Object object) {
		for (int i = 0; i < size; i++) {
			if (elements[i] == object)
				return i;
		}
		return -1;
	}
		
	/**
	 * Later elements shift down one; the freed last slot is nulled so it keeps no reference.
	 */
	public void removeElementAt(int pos)  {
		//if not deleting last element then do copy
		if (pos != (size-1))
			System.arraycopy(elements,pos+1,elements,pos,size-pos-1);
		
		//set last element to null
		elements[--size] = null;
	
		reduceSizeIfNecessary();
		
	}
	
	public boolean removeElement(Object object){

		for (int i = 0; i < size; i++) {
			if (elements[i] == object){
				removeElementAt(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Growth allocates exactly newSize slots and leaves the new positions null.
	 */
	public void setSize(int newSize) {
		if (size > newSize){ //shrinking
			for (int i = newSize; i < size; i++) {
				elements[i] = null; //clear values that no longer needed
			}
		}else if (size < newSize){ //expanding
			if (elements.length < newSize){
				Object [] newArray = new Object[newSize];
				System.arraycopy(elements,0,newArray,0,size);
				elements = newArray;
			}
		}
		//else (size == newSize) no op
		size = newSize;
	}

	public void addAll(FastVector v) {
		int index = size;
		setSize(size + v.size);
		for (int i = 0; i < v.size; i++) {
			elements[index++] = v.elements[i];
		}
	}

	private void doubleSizeIfNecessary(){
		// Covers startSize 0 and the empty arrays left by shrinking or by cloning an empty vector.
		if (elements.length == 0){
			elements = new Object[DEFAULT_START_SIZE];
		}else if (size == elements.length){
			// Doubles the capacity when full, e.g. 4 slots become 8.
			Object [] newArray = new Object[size<<1];
			System.arraycopy(elements,0,newArray,0,size);
			elements = newArray;
		}
	}

	private void reduceSizeIfNecessary(){
		// Shrinks only below 1/32 occupancy, to twice the size: length 64 with size 1 becomes 2.
		// Size 0 gives an empty array.
		if (size < elements.length >> 5){
			Object [] newArray = new Object[size<<1];
			System.arraycopy(elements,0,newArray,0,size);
			elements = newArray;
		}
	}
}
