package com.ixvafen.passwordbox.tools;

/**
 * Holder for a value that is only allocated/loaded once upon the first 'get()' call
 */
public abstract class LazyLoadedValue<T> {
   private T value;

   /**
    * A null from create() is not cached, so create() runs again on the next get().
    */
   public final T get() {
      if (value == null) {
         value = create();
      }
      return value;
   }

   protected abstract T create();
}
