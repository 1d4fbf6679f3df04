/*
 * Tree node that carries one arbitrary context object and can be built from a parenthesized
 * Lisp-style string. fromLispStringOn reads a name, then hands each balanced child chunk to a
 * fresh reader and parses it recursively, attaching the results with addChild. The example methods
 * build a sample tree from such a string and trace it through several traversal iterators. printOn
 * renders the context together with the node's levelId.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;

/**
 * Generic version of TreeNode.
*/
public class GenericTreeNode extends TreeNode {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Payload of this node, set by the constructor or context(Object); for parsed trees it holds
	 * the name token read by nextNameFrom.
	 */
	private Object contextIvar;
	
public GenericTreeNode() {
	super();
}
public GenericTreeNode(Object anObject) {
	super();
	context(anObject);
}
public Object context() {
	return contextIvar;
}
public void context(Object anObject) {
	contextIvar = anObject;
}
public static TreeNode example() {
	// Each "(name child...)" group becomes a node whose context is the name, so "(Bag)" yields a
	// leaf with context "Bag" and "(Collection (Bag) ...)" makes Bag a child of Collection.
	String str = "(Collection (Bag) (CompositeCollection) (EpHashDictionary) (EpLargeDictionary) (EpLargeIdentitySet) (EsLargeSymbolSet) (EsMultipleSets) (EsWeakSet (AbtWeakSet) (EsWeakIdentitySet) (SdgWeakSet)) (FastStack) (KeyedCollection (Dictionary (EsPoolDictionary) (EsSmalltalkDictionary) (SdgPersistentDictionary) (VapLocalImagePersistedInstancesCache)) (EsIndexedDictionary (AbtEsWeakDictionary) (AbtIndexedDictionary (AbtIndexedIdentityDictionary)) (EsIndexedIdentityDictionary) (EsOrderedDictionary (AbtOrderedDictionary (AbtOrderedIdentityDictionary) (SdgOrderedDictionary)) (EsOrderedIdentityDictionary)) (EsWeakDictionary (EsWeakIdentityDictionary) (SdgWeakDictionary))) (EsSmalltalkNamespace) (LookupTable (AbtWeakKeyLookupTable (AbtWeakKeyIdentityDictionary)) (AbtWeakValueLookupTable) (FixedSizeLookupTable) (IdentityDictionary (EpIdentityDictionary)))) (SequenceableCollection (AdditiveSequenceableCollection (OrderedCollection (EpUnorderedCollection) (KSCOrderedSet) (SdgOrderedSetSimple (SdgOrderedSet)) (SdgPrimaryKeyCollection) (Stack) (VapDataRow) (VapLiteCollection (VapPacketingLiteCollection)) (VapOrderedSetSimple (VapOrderedSet))) (SortedCollection)) (ArrayedCollection (Array (AbtPersistencyGroup) (ArrayAssociation (Range (RangeWithExclusions))) (EpAnnotationEntry) (EpLeafComponentAnnotationsEntry (EpComponentAnnotationsEntry)) (EsMethodArray) (EsWeakArray) (EswPrivateArray (EswInstVarNamesArray) (EswRootArray)) (GbLinkedArray) (SdgRelationalTuple)) (ByteArray (EsLeadEncodedBytes (HptLeadEncodedPSZ))) (EsLongArray) (EsString (DBString) (String (EswPrivateString) (HptStringPSZ) (Symbol)))) (GbLinkedCollection) (Interval)) (Set (EsIdentitySet) (EsSymbolSet (EsAtomSet)) (SdgDefineableEquivalenceSet) (VapEquivalenceSet)) (VapStack))";
	return GenericTreeNode.fromLispString(str);
}
public static void example2() {
    Iterator it = example().iterator();
    Trace.traceOn();
    while (it.hasNext()) {
    	Trace.show(it.next());
    }
}
public static void example3() {
	TreeNode aTree = example();
	Trace.traceOn();
	// For each leaf, walks toRootIterator and shows every node it yields, tracing each leaf's path
	// upward.
	Iterator it = aTree.leaves().iterator();
	while (it.hasNext()) {
		TreeNode aNode = (TreeNode)it.next();
		Iterator e2 = aNode.toRootIterator();
		while (e2.hasNext()) {
			Trace.show(e2.next());
		} 
	}
}
public static void example4() {
	TreeNode aTree = example();
	Trace.traceOn();
	Iterator it = aTree.breadthFirstIterator();
	while (it.hasNext()) {
		Trace.show(it.next());
	}
}
public static void example5() {
	TreeNode aTree = example();
	Trace.traceOn();
	Iterator it = aTree.postOrderIterator();
	while (it.hasNext()) {
		Trace.show(it.next());
	}
}
public static int example6() {
	return example().size();
}
public static TreeNode example7() {
	// Builds a second tree from another nested string through the same parser.
	String str = "((VapCurrency (DELETE FROM CURRENCY  WHERE TYPE = ?))(VapAddress (DELETE FROM ADDRESS  WHERE ADDRNO = ?))(VapBankBranch (DELETE FROM BRANCH  WHERE BRANCHNO = ?))(VapAccount (DELETE FROM ACCOUNT  WHERE ACCNTNO = ?))(VapBankTransaction (DELETE FROM BANKXACT  WHERE TRANSNO = ?))(VapCustomer ((DELETE FROM CUSTOMER  WHERE CUSNO = ?)(DELETE FROM CUSTDATA  WHERE CUSNO = ?)))(VapBranchToCurrency (DELETE FROM BRNCHCURR  WHERE BRANCH = ? AND TYPE = ?))(VapDeposit (DELETE FROM BANKXACT  WHERE TRANSNO = ?))(VapSavingsAccount (DELETE FROM ACCOUNT  WHERE ACCNTNO = ?))(VapWithdrawal (DELETE FROM BANKXACT  WHERE TRANSNO = ?)) (VapCheckingAccount (DELETE FROM ACCOUNT  WHERE ACCNTNO = ?)))";
	return GenericTreeNode.fromLispString(str);
}
public static TreeNode fromLispString(String aString) {
	return GenericTreeNode.fromLispStringOn(new VapStringReader(aString));
}
/**
 * Parses one "(name children...)" group: returns null when the reader is already at its end,
 * throws RuntimeException if the first non-space character is not '(', and otherwise reads
 * children until ')' is seen. For "(A (B) (C))" the result is node A with children B and C.
 */
public static TreeNode fromLispStringOn(VapStringReader aReader) {
	GenericTreeNode aNode;
	if (aReader.atEnd()) return null;
	aReader.skipSpaces();
	if (! (aReader.peek() == '(')) throw new RuntimeException("not well-formed");
	aReader.next();
	aNode = new GenericTreeNode(GenericTreeNode.nextNameFrom(aReader));
	aReader.skipSpaces();
	while(!(aReader.peek() == ')')) {
        // Each child chunk gets its own reader, so the recursive call cannot read past the child's
        // closing parenthesis into its siblings.
        aNode.addChild(GenericTreeNode.fromLispStringOn(GenericTreeNode.nextBalancedChunkFrom(aReader)));
		aReader.skipSpaces();
	}
	// Consumes the closing ')' so the reader is left just after this node.
	aReader.next();
	return aNode;
}
public static VapStringReader nextBalancedChunkFrom(VapStringReader aReader) {
	return new VapStringReader(aReader.nextBalancedChunkFrom('(',')'));
}
/**
 * Reads characters up to, but not including, the first space character or ')'; for "Bag)" it
 * returns "Bag" and leaves ')' unread. Character.isSpaceChar does not count tab or newline, so
 * those become part of the name.
 */
private static String nextNameFrom(VapStringReader aReader) {
	StringBuffer aBuffer = new StringBuffer();
	while(!aReader.atEnd()) {
		
		char ch = aReader.peek();
		
		if(Character.isSpaceChar(ch) || ch == ')') return aBuffer.toString();
		
		aBuffer.append(aReader.next());
	
	}
	return aBuffer.toString();
}

@Override
public void printOn(StringBuffer aBuffer) {
	// Output has the form "ShortName(context, a b c)" where a b c are the levelId entries; a
	// levelId of {1, 3} gives ", 1 3)".
	aBuffer.append(ClassShortName.name(this));
	aBuffer.append("(");
	aBuffer.append(context());
	aBuffer.append(", ");
	int[] anArray = levelId();
	for(int i = 0; i < anArray.length; i++) {
		aBuffer.append(anArray[i]);
		// Places a space only between entries, never after the last one.
		if(i != anArray.length - 1) {
			aBuffer.append(" ");
		}
	}
	aBuffer.append(")");
}
}
