/*
 * Installs a LayoutInflater factory, when the static flag is on, that takes over creation of views
 * whose layout XML declares onClick, either on the tag or through a style. The view's constructor
 * sets up a click listener for that attribute; the factory then replaces it with a
 * DotOnclickListener wrapping it, so clicks are reported. For views without onClick the factory
 * returns null and the inflater builds them as usual. Bare tag names are resolved by trying
 * framework package prefixes. Constructors are cached by tag name; on Android N and later, a
 * class-loader check runs before a cached one is reused.
 */
package com.tendcloud.dot;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.tendcloud.tenddata.CodelessLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;

public class LayoutInflaterHooker {

    /**
     * Off by default; set it to true before calling hookLayoutInflater, or the call does nothing.
     */
    public static boolean hookLayoutXmlOnClick = false;

    public static void hookLayoutInflater(Context context){
        if(hookLayoutXmlOnClick){
            try {
                // LayoutInflater.setFactory throws if that inflater already has a factory. The
                // error is then logged and no hook is installed for this context.
                LayoutInflater.from(context).setFactory(LayoutInflaterOnClickFactory.createFactory());

            } catch (Throwable t) {
                CodelessLogger.eForInternal(t);
            }
        }

    }


    static class LayoutInflaterOnClickFactory implements LayoutInflater.Factory{

        /**
         * Tried in order for tag names without a dot; for example, "Button" becomes
         * "android.widget.Button" on the first try.
         */
        private static final String[] sClassPrefixList = {
                "android.widget.",
                "android.webkit.",
                "android.app.",
                "android.view."
        };

        /**
         * One argument array reused for every construction: slot 0 holds the context and slot 1
         * the attributes, matching mConstructorSignature.
         */
        final Object[] mConstructorArgs = new Object[2];
        static final Class<?>[] mConstructorSignature = new Class<?>[] {
                Context.class, AttributeSet.class};

        /**
         * Static cache keyed by the tag name as written, without prefix, and shared by all factory
         * instances.
         */
        private static final HashMap<String, Constructor<? extends View>> sConstructorMap =
                new HashMap<>();

        public static LayoutInflater.Factory createFactory(){
            return new LayoutInflaterOnClickFactory();
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {

            try{
                // getStyleAttribute returns 0 when the tag has no style attribute, which selects
                // the final null branch.
                int style = attrs.getStyleAttribute();
                String onClick = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "onClick");
                if(onClick!=null){
                    return createView(name,context,attrs);
                }else if(style!=0){
                        // With a style but no literal onClick, the style may still supply it. The
                        // framework's internal View styleable array and onClick index are read by
                        // reflection, and the resolved attributes are scanned for that index.
                        Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
                        int[] viewStyleable = (int[]) styleableClass.getField("View").get(null);
                        int onClickIndex = (Integer) styleableClass.getField("View_onClick").get(null);
                        TypedArray typedArray = context.obtainStyledAttributes(attrs,viewStyleable,0,0);
                        boolean hasOnClickAttr = false;
                        // getIndexCount and getIndex list only attributes that received a value,
                        // so a match means the tag or its style sets onClick.
                        for(int i = 0;i < typedArray.getIndexCount();i++){
                            if(typedArray.getIndex(i)==onClickIndex){
                                hasOnClickAttr = true;
                                break;
                            }
                        }
                        // Recycled before either return, so the TypedArray is released on both
                        // branches.
                        typedArray.recycle();
                        if(hasOnClickAttr){
                            return createView(name,context,attrs);
                        }else{
                            return null;
                        }


                }else{
                    return null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;

        }

        private View createView(String name,Context context,AttributeSet attrs){
            View view = null;
            // A dotless name goes through the prefix loop. A dotted name is loaded as a full class
            // name; if that class is missing, the error is printed and null is returned.
            if (-1 == name.indexOf('.')) {
                view = layoutInflaterOnCreateView(context,name, attrs);
            } else {
                try {
                    view = layoutInflaterOnCreateView(context,name, null, attrs);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return view;
        }

        private View layoutInflaterOnCreateView(Context context, String name, AttributeSet attrs) {
            // The first prefix whose class loads and constructs wins. ClassNotFoundException moves
            // on to the next prefix, and null results once every prefix fails.
            for (String prefix : sClassPrefixList) {
                try {
                    View view = layoutInflaterOnCreateView(context,name, prefix, attrs);
                    if (null == view) {
                        continue;
                    }
                    return view;
                } catch (ClassNotFoundException e) {
                    // try the next prefix
                }
            }
            return null;
        }

        /**
         * Builds one view and swaps its click listener. ClassNotFoundException is rethrown
         * unchanged so the prefix loop can try the next prefix. Other failures become
         * InflateException carrying the XML position and the class name.
         */
        private View layoutInflaterOnCreateView(Context context, String name, String prefix, AttributeSet attrs)
                throws ClassNotFoundException {

            Constructor<? extends View> constructor = sConstructorMap.get(name);
            // On N and later, a cached constructor whose class loader is neither the boot loader
            // nor in the context's loader chain is dropped and loaded again through this context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if (null != constructor &&
                        !verifyClassLoader(context,constructor)) {
                    constructor = null;
                    sConstructorMap.remove(name);
                }
            }
            Class<? extends View> clazz = null;

            try {
                if (null == constructor) {
                    // Class not found in the cache, see if it's real, and try to add it
                    clazz = context.getClassLoader().loadClass(
                            null != prefix ? (prefix + name) : name).asSubclass(View.class);

                    // getConstructor finds only a public (Context, AttributeSet) constructor;
                    // without one, the NoSuchMethodException is converted below.
                    constructor = clazz.getConstructor(mConstructorSignature);
                    sConstructorMap.put(name, constructor);
                }

                mConstructorArgs[0] = context;
                mConstructorArgs[1] = attrs;
                constructor.setAccessible(true);
                final View view = constructor.newInstance(mConstructorArgs);


                // On API 16 and later, a ViewStub gets an inflater cloned for the same context, so
                // its later inflation uses that context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && view instanceof ViewStub) {
                    // Use the same context when inflating ViewStub later.
                    final ViewStub viewStub = (ViewStub) view;
                    viewStub.setLayoutInflater(LayoutInflater.from((Context)mConstructorArgs[0]).cloneInContext((Context)mConstructorArgs[0]));
                }
                // Reads the view's internal listener holder and its click listener, which the
                // constructor filled from onClick, and sets a wrapper around that listener. A
                // reflection failure here falls to the generic catch and surfaces as an
                // InflateException.
                Field mListenerInfo = View.class.getDeclaredField("mListenerInfo");
                mListenerInfo.setAccessible(true);
                Object listenInfo = mListenerInfo.get(view);
                View.OnClickListener onClickListener = (View.OnClickListener) listenInfo.getClass().getField("mOnClickListener").get(listenInfo);
                // getDotOnclickListener unwraps an existing wrapper, so the view ends up with
                // exactly one layer.
                view.setOnClickListener(DotOnclickListener.getDotOnclickListener(onClickListener));
                return view;

            } catch (NoSuchMethodException e) {
                final InflateException ie = new InflateException(attrs.getPositionDescription()
                        + ": Error inflating class "
                        + (null == prefix ? name : prefix + name));
                ie.initCause(e);
                throw ie;

            } catch (ClassCastException e) {
                // If loaded class is not a View subclass
                final InflateException ie = new InflateException(attrs.getPositionDescription()
                        + ": Class is not a View "
                        + (null == prefix ? name : prefix + name));
                ie.initCause(e);
                throw ie;
            } catch (ClassNotFoundException e) {
                // If loadClass fails, we should propagate the exception.
                throw e;
            } catch (Exception e) {
                final InflateException ie = new InflateException(attrs.getPositionDescription()
                        + ": Error inflating class "
                        + (clazz == null ? "<unknown>" : clazz.getName()));
                ie.initCause(e);
                throw ie;
            }

        }

        /**
         * The loader of the framework's LayoutInflater; constructors from it are accepted without
         * walking any chain.
         */
        private static final ClassLoader BOOT_CLASS_LOADER = LayoutInflater.class.getClassLoader();

        /**
         * Accepts a constructor when its class came from the boot loader, from the context's
         * loader, or from any parent of that loader. Otherwise it returns false so the caller
         * reloads the class.
         */
        private boolean verifyClassLoader(Context context, Constructor<? extends View> constructor) {
            final ClassLoader constructorLoader =
                    constructor.getDeclaringClass().getClassLoader();
            if (constructorLoader == BOOT_CLASS_LOADER) {
                // fast path for boot class loader - always ok
                return true;
            }
            // accept the constructor if its loader is the context's class loader or one of its parents
            ClassLoader cl = context.getClassLoader();
            // Walks from the context's loader up through getParent until null. For example, a
            // class from the parent of the context's loader matches on the second step.
            do {
                if (constructorLoader == cl) {
                    return true;
                }
                cl = cl.getParent();
            } while (cl != null);

            return false;
        }
    }
}
