/*
 * Routes web view traffic to plugins, keyed by business name, and to JS API parsers, keyed by URL
 * scheme. The constructor fills the plugin map first, from the common factory and then from the
 * caller's list, and calls onAppRuntimeReady and onCreate on each plugin. It then builds the
 * parser map from the default factory and then from the optional extra factory, handing the engine
 * to each parser. The dispatch methods walk the plugins in map iteration order and stop at the
 * first one that claims the call, logging slow plugins, while the lifecycle methods notify every
 * plugin. The activity is set only through onPluginRuntimeReady, and createPlugin's debug toasts
 * read it.
 */
package com.tencent.connect.webview.webviewplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.parser.DefaultJsApiParserFactory;
import com.tencent.connect.webview.parser.JsApiParser;
import com.tencent.connect.webview.parser.JsApiParserFactory;
import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebViewPluginEngine {
   private static final String TAG = "WebViewPluginEngine";
   private Activity activity;
   /**
    * Maps the text before "://" to its parser; initPluginParserMap replaces this map during
    * construction, so this initial instance is never filled.
    */
   private ConcurrentHashMap<String, JsApiParser> mParserHashMap = new ConcurrentHashMap();
   /**
    * Keyed by getBusinessName; a later plugin with the same name replaces the earlier one, and
    * since ConcurrentHashMap rejects null keys and values, a null business name makes put throw
    * NullPointerException.
    */
   private ConcurrentHashMap<String, WebViewPlugin> mPluginHashMap;
   /**
    * Read once when the engine is built, from the manager's current client.
    */
   private LogInterface mLog = WebViewManager.getInstance().getClient().mLog;

   /**
    * Plugins must exist before parsers are built, because each parser's initParser receives this
    * engine.
    */
   WebViewPluginEngine(WebAccelerateHelper.CommonJsPluginFactory commonFactory, List<WebViewPlugin> pluginList, JsApiParserFactory parserFactory) {
      this.initPluginList(commonFactory, pluginList);
      this.initPluginParserMap(parserFactory);
   }

   /**
    * Produces a header and then one simple class name per line, in the map's iteration order
    * rather than insertion order; a null or empty map yields "no plugins".
    */
   public String dumpPluginList() {
      if(this.mPluginHashMap != null && this.mPluginHashMap.size() != 0) {
         StringBuilder sb = new StringBuilder(1024);
         sb.append("plugin list:\n");
         Iterator iterator = this.mPluginHashMap.values().iterator();

         while(iterator.hasNext()) {
            WebViewPlugin plugin = (WebViewPlugin)iterator.next();
            sb.append(plugin.getClass().getSimpleName() + "\n");
         }

         return sb.toString();
      } else {
         this.mLog.d("WebViewPluginEngine", "-->plugin list is empty.");
         return "no plugins";
      }
   }

   /**
    * Default parsers go in first and extra ones after, so if an extra parser reports the same
    * scheme as a default one, put overwrites the default.
    */
   private void initPluginParserMap(JsApiParserFactory parserFactory) {
      this.mParserHashMap = new ConcurrentHashMap();
      DefaultJsApiParserFactory defaultJsApiParserFactory = new DefaultJsApiParserFactory();
      List<JsApiParser> defaultPluginParser = defaultJsApiParserFactory.generatePluginParsers();
      if(defaultPluginParser != null && defaultPluginParser.size() > 0) {
         Iterator defaultIterator = defaultPluginParser.iterator();

         while(defaultIterator.hasNext()) {
            JsApiParser parser = (JsApiParser)defaultIterator.next();
            parser.initParser(this);
            this.mParserHashMap.put(parser.getScheme(), parser);
         }
      } else {
         this.mLog.e("WebViewPluginEngine", "generate defaultPluginParser error");
      }

      if(parserFactory == null) {
         this.mLog.i("WebViewPluginEngine", "not extra parserFactory");
      } else {
         List<JsApiParser> extraPluginParsers = parserFactory.generatePluginParsers();
         if(extraPluginParsers != null && extraPluginParsers.size() > 0) {
            Iterator extraIterator = extraPluginParsers.iterator();

            while(extraIterator.hasNext()) {
               JsApiParser parser = (JsApiParser)extraIterator.next();
               parser.initParser(this);
               this.mParserHashMap.put(parser.getScheme(), parser);
            }
         }
      }

   }

   /**
    * Runs only onCreate before registering, not onAppRuntimeReady, and silently replaces any
    * plugin already stored under the same business name; null is ignored.
    */
   public void insertPlugin(WebViewPlugin plugin) {
      if(plugin != null) {
         this.initPlugin(plugin);
         this.mPluginHashMap.put(plugin.getBusinessName(), plugin);
      }
   }

   /**
    * Each plugin gets onCreate and then onAppRuntimeReady, the reverse of the order initPluginList
    * uses, before it is stored by business name.
    */
   private void appendPlugins(List<WebViewPlugin> plugins) {
      if(plugins != null && plugins.size() != 0) {
         Iterator iterator = plugins.iterator();

         while(iterator.hasNext()) {
            WebViewPlugin p = (WebViewPlugin)iterator.next();
            this.initPlugin(p);
            p.onAppRuntimeReady();
            this.mPluginHashMap.put(p.getBusinessName(), p);
         }

      }
   }

   /**
    * Instantiates info.classType through its no-argument constructor and runs onCreate, but does
    * not add the plugin to the map; the caller must do that. Any exception during lookup,
    * construction or onCreate is logged and yields null.
    */
   public WebViewPlugin createPlugin(PluginInfo info) {
      WebViewPlugin plugin = null;

      try {
         // The measured time covers reflection, construction and onCreate together, so a slow
         // onCreate also triggers the debug toast.
         long es = System.currentTimeMillis();
         Constructor constructor = getDeclaredConstructor(info.classType, new Class[0]);
         plugin = (WebViewPlugin)constructor.newInstance(new Object[0]);
         this.initPlugin(plugin);
         // Only in debug builds, a creation taking over 50 ms shows a long toast.
         if(WebViewManager.getInstance().getClient().mAppSetting.isDebugVersion()) {
            long es1 = System.currentTimeMillis() - es;
            if(es1 > 50L) {
               String message = String.format("Plugin [%1$s] create takes too long: %2$dms", new Object[]{info.classType.getSimpleName(), Long.valueOf(es1)});
               Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
         }
      } catch (Exception e) {
         this.mLog.e("WebViewPluginEngine", "cannot create plugin " + info.classType.getSimpleName() + " : " + e.toString());
         if(WebViewManager.getInstance().getClient().mAppSetting.isDebugVersion()) {
            this.mLog.d("WebViewPluginEngine", e.getMessage());
            Toast.makeText(this.activity.getApplicationContext(), String.format("create [%1$s] plugin error: %2$s", new Object[]{info.classType.getSimpleName(), e.getMessage()}), Toast.LENGTH_LONG).show();
         }
         plugin = null;
      }

      return plugin;
   }

   private void initPlugin(WebViewPlugin plugin) {
      plugin.onCreate();
   }

   /**
    * Below Honeycomb it scans declared constructors of any visibility for an exact parameter-type
    * match; otherwise Class.getConstructor matches only public constructors. Both paths throw
    * NoSuchMethodException when nothing matches.
    */
   private static Constructor<?> getDeclaredConstructor(Class<?> cls, Class... classes) throws NoSuchMethodException {
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         Constructor[] constructors = cls.getDeclaredConstructors();
         int length = constructors.length;

         for(int i = 0; i < length; ++i) {
            Constructor c = constructors[i];
            if(isParameterTypesMatch(classes, c.getParameterTypes())) {
               return c;
            }
         }

         throw new NoSuchMethodException();
      } else {
         return cls.getConstructor(classes);
      }
   }

   /**
    * Types are compared by identity, so a subclass or a boxed type never matches a primitive
    * parameter. Two empty arrays match: the lengths are both 0, the loop is skipped, and the
    * result is true.
    */
   private static boolean isParameterTypesMatch(Class<?>[] classes, Class<?>[] parameterTypes) {
      boolean result = false;
      if(classes.length == parameterTypes.length) {
         result = true;
         int length = classes.length;

         for(int i = 0; i < length; ++i) {
            Class cls = classes[i];
            if(cls != parameterTypes[i]) {
               result = false;
               break;
            }
         }
      }

      return result;
   }

   public boolean handleRequest(CustomWebView webView, String url) {
      if(TextUtils.isEmpty(url)) {
         return false;
      } else if(webView == null) {
         return false;
      } else {
         int cIndex = url.indexOf(":");
         String scheme = "";
         if(cIndex > 0) {
            scheme = url.substring(0, cIndex);
         }

         Iterator iterator = this.mPluginHashMap.values().iterator();

         while(iterator.hasNext()) {
            WebViewPlugin plugin = (WebViewPlugin)iterator.next();
            // A plugin that handles the request is logged when it takes over 500 ms; one that
            // declines is logged over 50 ms.
            long es = System.currentTimeMillis();
            if(plugin != null && plugin.handleSchemaRequest(webView, url, scheme)) {
               long es1 = System.currentTimeMillis() - es;
               if(es1 > 500L) {
                  this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] handleRequest too long: " + es1 + "ms");
               }

               return true;
            }

            es = System.currentTimeMillis() - es;
            if(es > 50L) {
               this.mLog.d("WebViewPluginEngine", "plugin [" + (plugin == null?"":plugin.getClass().getSimpleName()) + "] ignore handleRequest too long: " + es + "ms");
            }
         }

         return false;
      }
   }

   /**
    * Returns false when the plugin map is null and skips null entries; otherwise the first plugin
    * that accepts the event ends the loop with true.
    */
   public boolean handleEvent(CustomWebView webView, String url, int eventID, Map<String, Object> eventData) {
      if(this.mPluginHashMap == null) {
         return false;
      } else {
         Iterator iterator = this.mPluginHashMap.values().iterator();

         while(iterator.hasNext()) {
            WebViewPlugin plugin = (WebViewPlugin)iterator.next();
            if(plugin != null) {
               long es = System.currentTimeMillis();
               if(plugin.handleEvent(webView, url, eventID, eventData)) {
                  long es1 = System.currentTimeMillis() - es;
                  if(es1 > 500L) {
                     this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] handleEvent too long: " + es1 + "ms");
                  }

                  return true;
               }

               es = System.currentTimeMillis() - es;
               if(es > 50L) {
                  this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] ignore handleEvent too long: " + es + "ms");
               }
            }
         }

         return false;
      }
   }

   /**
    * The first plugin returning a non-null object wins and its object is returned; if none does,
    * result stays null.
    */
   public Object handleEvent(CustomWebView webView, String url, int eventID) {
      Object result = null;
      Iterator iterator = this.mPluginHashMap.values().iterator();

      while(iterator.hasNext()) {
         WebViewPlugin plugin = (WebViewPlugin)iterator.next();
         if(plugin != null) {
            long es = System.currentTimeMillis();
            result = plugin.handleEvent(webView, url, eventID);
            if(result != null) {
               long es1 = System.currentTimeMillis() - es;
               if(es1 > 500L) {
                  this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] handleEvent too long: " + es1 + "ms");
               }
               break;
            }

            es = System.currentTimeMillis() - es;
            if(es > 50L && es > 50L) {
               this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] ignore handleEvent too long: " + es + "ms");
            }
         }
      }

      return result;
   }

   /**
    * Wraps errorCode in a fresh map under the key "errorCode" and offers it as event data with the
    * given eventID, stopping at the first plugin that accepts it.
    */
   public boolean handleError(CustomWebView webView, String url, int eventID, int errorCode) {
      HashMap extra = new HashMap();
      extra.put("errorCode", Integer.valueOf(errorCode));
      Iterator iterator = this.mPluginHashMap.values().iterator();

      while(iterator.hasNext()) {
         WebViewPlugin plugin = (WebViewPlugin)iterator.next();
         if(plugin != null) {
            long es = System.currentTimeMillis();
            if(plugin.handleEvent(webView, url, eventID, extra)) {
               long es1 = System.currentTimeMillis() - es;
               if(es1 > 500L && es1 > 500L) {
                  this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] handleError too long: " + es1 + "ms");
               }

               return true;
            }

            es = System.currentTimeMillis() - es;
            if(es > 50L) {
               this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] handleError too long: " + es + "ms");
            }
         }
      }

      return false;
   }

   /**
    * Sends event id 11 with the caller's map as data, taking the URL from its "url" entry; data
    * must be non-null once any plugin is reached.
    */
   public boolean handleBeforeLoad(CustomWebView webView, Map<String, Object> data) {
      if(this.mPluginHashMap == null) {
         return false;
      } else {
         Iterator iterator = this.mPluginHashMap.values().iterator();

         while(iterator.hasNext()) {
            WebViewPlugin plugin = (WebViewPlugin)iterator.next();
            // A null plugin yields a null URL, and a missing or non-String "url" fails the
            // instanceof check too, so in both cases the plugin is skipped.
            Object url = plugin == null?null:data.get("url");
            if(url instanceof String) {
               long es = System.currentTimeMillis();
               if(plugin.handleEvent(webView, (String)url, 11, data)) {
                  long es1 = System.currentTimeMillis() - es;
                  if(es1 > 500L) {
                     this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] handleBeforeLoad too long: " + es1 + "ms");
                  }

                  return true;
               }

               es = System.currentTimeMillis() - es;
               if(es > 50L && es > 500L) {
                  this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] handleBeforeLoad too long: " + es + "ms");
               }
            }
         }

         return false;
      }
   }

   /**
    * Requires exact class equality, so a subclass of cls is not found; returns the first match in
    * iteration order, or null.
    */
   public WebViewPlugin getPluginByClass(Class<?> cls) {
      Iterator iterator = this.mPluginHashMap.values().iterator();

      WebViewPlugin item;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         item = (WebViewPlugin)iterator.next();
      } while(item.getClass() != cls);

      return item;
   }

   public WebViewPlugin getPluginByBusinessName(String name) {
      return this.mPluginHashMap.get(name);
   }

   /**
    * Hands out the live map rather than a copy, so changes made through it alter which plugins
    * later dispatches reach.
    */
   public ConcurrentHashMap<String, WebViewPlugin> getPluginMap() {
      return this.mPluginHashMap;
   }

   public void onPluginRuntimeReady(Activity activity, List<WebViewPlugin> plugin) {}

   /**
    * Only the first non-null activity is kept, since later calls find the field already set; every
    * call still notifies all plugins with onActivityReady.
    */
   public void onPluginRuntimeReady(Activity activity) {
      if(this.activity == null) {
         this.activity = activity;
      }

      Iterator iterator = this.mPluginHashMap.values().iterator();

      while(iterator.hasNext()) {
         WebViewPlugin plugin = (WebViewPlugin)iterator.next();
         plugin.onActivityReady();
      }

   }

   /**
    * Each plugin's exception is caught and logged so the remaining plugins still receive
    * onDestroy; calls over 1000 ms are logged. The map itself is left intact.
    */
   public void onDestroy(CustomWebView webView) {
      if(this.mPluginHashMap != null) {
         Iterator iterator = this.mPluginHashMap.values().iterator();

         while(iterator.hasNext()) {
            WebViewPlugin plugin = (WebViewPlugin)iterator.next();
            long es = System.currentTimeMillis();

            try {
               plugin.onDestroy(webView);
            } catch (Exception e) {
               String message = e.getMessage();
               this.mLog.e("WebViewPluginEngine", message == null?"":message);
               ThrowableExtension.printStackTrace(e);
            }

            long es1 = System.currentTimeMillis() - es;
            if(es1 > 1000L) {
               this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] onDestroy too long: " + es1 + "ms");
            }
         }

      }
   }

   /**
    * The plugin receives the intent before the two codes, a different argument order from this
    * method. Nothing guards the loop, so a throwing plugin stops notification of the rest.
    */
   public void onActivityResult(CustomWebView webView, int requestCode, int resultCode, Intent data) {
      if(this.mPluginHashMap != null) {
         Iterator iterator = this.mPluginHashMap.values().iterator();

         while(iterator.hasNext()) {
            WebViewPlugin plugin = (WebViewPlugin)iterator.next();
            plugin.onActivityResult(webView, data, requestCode, resultCode);
         }

      }
   }

   /**
    * The caller picks the plugin; an exception thrown while handling is logged and reported as
    * false instead of propagating.
    */
   public boolean handleJsRequest(CustomWebView webView, WebViewPlugin plugin, ParserResult parserResult) {
      try {
         long es = System.currentTimeMillis();
         if(plugin.handleJsRequest(webView, parserResult)) {
            long es1 = System.currentTimeMillis() - es;
            if(es1 > 500L) {
               this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] handleJs too long: " + es1 + "ms");
            }

            return true;
         }

         es = System.currentTimeMillis() - es;
         if(es > 50L) {
            this.mLog.d("WebViewPluginEngine", "plugin [" + plugin.getClass().getSimpleName() + "] ignore handleJs too long: " + es + "ms");
         }
      } catch (Exception e) {
         this.mLog.e("WebViewPluginEngine", "Exception in " + plugin.getClass().getSimpleName() + " : " + e.getMessage());
      }

      return false;
   }

   /**
    * Finds the parser registered for the URL's "://" scheme and returns its parse result; a null
    * web view, an empty URL or an unregistered scheme gives false.
    */
   public boolean canHandleJsRequest(CustomWebView webView, String url) {
      boolean handleAvailable = false;
      if(webView != null && !TextUtils.isEmpty(url)) {
         String scheme = parseScheme(url);
         JsApiParser parser = this.mParserHashMap.get(scheme);
         if(parser == null) {
            this.mLog.d("WebViewPluginEngine", "canHandleJsRequest wrong scheme");
            handleAvailable = false;
         } else {
            handleAvailable = parser.parse(webView, url);
         }
      } else {
         this.mLog.e("WebViewPluginEngine", "canHandleJsRequest error, webview or url null");
      }

      return handleAvailable;
   }

   /**
    * Only checks that a parser exists for the scheme; unlike canHandleJsRequest it never parses
    * the URL.
    */
   public boolean judgeSchemeAvailable(CustomWebView webView, String url) {
      boolean handleAvailable = false;
      if(webView != null && !TextUtils.isEmpty(url)) {
         String scheme = parseScheme(url);
         JsApiParser parser = this.mParserHashMap.get(scheme);
         handleAvailable = parser != null;
      } else {
         this.mLog.e("WebViewPluginEngine", "judgeSchemeAvailable error, webview or url null");
      }

      return handleAvailable;
   }

   /**
    * Does nothing unless the web view is non-null and at least one plugin is registered.
    */
   public void onWebViewCreate(CustomWebView webView) {
      if(webView != null && this.mPluginHashMap != null && this.mPluginHashMap.size() > 0) {
         Iterator iterator = this.mPluginHashMap.values().iterator();

         while(iterator.hasNext()) {
            WebViewPlugin plugin = (WebViewPlugin)iterator.next();
            plugin.onWebViewCreated(webView);
         }

      }
   }

   /**
    * The constructor calls this before anything else, so the map is still null here and gets
    * created; a null commonFactory falls back to a default instance.
    */
   private void initPluginList(WebAccelerateHelper.CommonJsPluginFactory commonFactory, List<WebViewPlugin> pluginList) {
      if(this.mPluginHashMap == null) {
         this.mPluginHashMap = new ConcurrentHashMap();
      }

      if(commonFactory == null) {
         commonFactory = new WebAccelerateHelper.CommonJsPluginFactory();
      }

      List commonPluginList = commonFactory.getCommonJsPlugin();
      Iterator iterator;
      WebViewPlugin plugin;
      if(commonPluginList != null && commonPluginList.size() > 0) {
         iterator = commonPluginList.iterator();

         while(iterator.hasNext()) {
            plugin = (WebViewPlugin)iterator.next();
            this.mPluginHashMap.put(plugin.getBusinessName(), plugin);
         }
      }

      // Caller plugins are stored after the common ones, so a caller plugin with the same business
      // name replaces the common plugin.
      if(pluginList != null && pluginList.size() > 0) {
         iterator = pluginList.iterator();

         while(iterator.hasNext()) {
            plugin = (WebViewPlugin)iterator.next();
            this.mPluginHashMap.put(plugin.getBusinessName(), plugin);
         }
      }

      // Runs after both lists are merged, so only plugins still present in the map get
      // onAppRuntimeReady and then onCreate; any plugin replaced by name receives neither.
      iterator = this.mPluginHashMap.values().iterator();

      while(iterator.hasNext()) {
         plugin = (WebViewPlugin)iterator.next();
         plugin.onAppRuntimeReady();
         plugin.onCreate();
      }

   }

   private static String parseScheme(String url) {
      String ret = "";
      if(!TextUtils.isEmpty(url)) {
         int cIndex = url.indexOf("://");
         if(cIndex > 0 && cIndex < url.length()) {
            ret = url.substring(0, cIndex);
         }
      }

      return ret;
   }
}
