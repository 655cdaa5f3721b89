/*
 * Builds a parent-linked tree. Each node registers itself with its parent when constructed and
 * takes a level one greater than the parent's, so roots sit at level 0. Children live in a lazily
 * created synchronized list, and subtrees hands out a copy so callers can iterate while other
 * threads add nodes.
 */
package com.misaza.reader.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractTree {
	public AbstractTree parent;
	public int level;

	protected AbstractTree() {
		this(null);
	}

	protected AbstractTree(AbstractTree parent) {
		this.init(parent);
	}

	private void init(AbstractTree parent) {
		this.parent = parent;
		this.level = 0;
		if (parent != null) {
			this.level = parent.level + 1;
			parent.addSubtree(this);
		}
	}

	private volatile List<AbstractTree> currentSubTrees;

	/**
	 * Drops only the child references; each removed child still points at this node through
	 * parent.
	 */
	public final void clearSubTree() {
		if (currentSubTrees != null) {
			currentSubTrees.clear();
		}
	}

	public final int getSize() {
		return currentSubTrees != null ? currentSubTrees.size() : 0;
	}

	public final boolean hasChildren() {
		return currentSubTrees != null && !currentSubTrees.isEmpty();
	}

	/**
	 * Returns an empty list when no child was ever added; otherwise returns a snapshot copied
	 * under the list's lock.
	 */
	public List<AbstractTree> subtrees() {
		if (currentSubTrees == null) {
			return Collections.emptyList();
		}
		final List<AbstractTree> copy;
		synchronized (currentSubTrees) {
			copy = new ArrayList<AbstractTree>(currentSubTrees);
		}
		return copy;
	}

	final synchronized void addSubtree(AbstractTree st) {
		if (currentSubTrees == null) {
			currentSubTrees = Collections
					.synchronizedList(new ArrayList<AbstractTree>());
		}
		synchronized (currentSubTrees) {
			currentSubTrees.add(st);
		}
	}
}
