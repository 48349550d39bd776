/*
 * Walks a View tree depth-first in pre-order, one view per step, and narrows any iterable to the
 * elements of a given type. depthFirst makes a new DepthFirstViewIterator on each iterator() call,
 * so the same Iterable can be walked again. The iterator keeps a stack of views still to visit.
 * filterByType copies its matches into a list right away.
 */
package com.ixvafen.passwordbox.tools;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

public class ViewIterables {
	public static Iterable<View> depthFirst(final View view) {
		return new Iterable<View>() {
			public Iterator<View> iterator() {
				return new DepthFirstViewIterator(view);
			}
		};
	}

	static public <T> Iterable<T> filterByType(Iterable theList, Class<T> type) {
	    List<T> result = new ArrayList<T>();

	    for (Object object : theList) {
	      // isAssignableFrom on the runtime class also keeps subclasses of type; a null element
	      // throws here because getClass is called on it.
	      if (type.isAssignableFrom(object.getClass())) {
	        result.add((T)object);
	      }
	    }

	    return result;
	  }

	static class DepthFirstViewIterator implements Iterator {
		private Stack<View> pending = new Stack<View>();

		public DepthFirstViewIterator(View view) {
			// A null root gives an empty walk instead of an exception.
			if(view != null) {
				pending.push(view);
			}
		}

		public boolean hasNext() {
			return !pending.empty();
		}

		/**
		 * Pre-order example: root R with children A and B, where A has child C, pushes B then A,
		 * then C on top of B, giving R, A, C, B.
		 */
		public Object next() {
			if (hasNext()) {
				View view = pending.pop();

				if (view instanceof ViewGroup) {
					ViewGroup group = (ViewGroup) view;

					// Push children in reverse so the first child is visited first
					for (int i = group.getChildCount() - 1; i >= 0; i -= 1) {
						pending.push(group.getChildAt(i));
					}
				}

				return view;
			} else {
				throw new NoSuchElementException("No more elements in the viewgroup");
			}
		}

		public void remove() {

			throw new UnsupportedOperationException();
		}
	}
}
