/*
 * Prints a name and version banner, then collects the jar files and subdirectories found directly
 * inside four relative directories as class path URLs. It makes those URLs visible to a class
 * loader and reflectively calls the static main of a start class with the unchanged arguments. The
 * start class defaults to cmg.tools.ffs.Start and can be overridden by the startup.class system
 * property.
 */
package cmg.tools.ffs;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class StartUp {
    private static final String                VENDOR                       = "Example Vendor (http://www.vendor.example)";
    private static final String                TITLE                        = "Framework For Simulator (FFS) ";
    private static final String                COPYRIGHT                    = "Copyright 2005-2012 ";
    private static final String                MAIN                         = "main";
    private static final String              CMG_TOOLS_FFS_START            = "cmg.tools.ffs.Start";

       
    public static void main(String[] args) throws Exception {
    
        System.out.println(getVersionText());

        final URL[] classPathUrls = createClassPathUrls("lib", "common", "plugin", "extension");
	    final ClassLoader classLoader = setupClassLoader(classPathUrls);
        final Class<?> startClass = classLoader.loadClass(System.getProperty("startup.class", CMG_TOOLS_FFS_START));
        final Method method = startClass.getMethod(MAIN, String[].class);
		// Wrapping args in Object[] passes the whole array as main's single String[] parameter
		// instead of spreading it as varargs; the receiver is null because main is static.
		method.invoke(null, new Object[] { args });
	}

	private static ClassLoader setupClassLoader(final URL[] classPathUrls) throws NoSuchMethodException,
	    IllegalAccessException, InvocationTargetException {
		final ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
		if (systemClassLoader instanceof URLClassLoader) {
			// addURL is protected on URLClassLoader, so it is reached reflectively with access
			// forced.
			final Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			method.setAccessible(true);
			for (final URL url : classPathUrls) {
				method.invoke(systemClassLoader, url);
			}
			return systemClassLoader;
		}
		System.err
		    .println("Unable to add paths to system classloader, creating a new URLClassLoader. (This might cause unwanted behavior).");
		// Fallback when the system loader is not a URLClassLoader; the new loader's parent is the
		// system class loader.
		return new URLClassLoader(classPathUrls);
	}

	private static String getVersionText() {
		// Comes from the Specification-Version manifest entry, so it is null when that entry is
		// absent.
		String specificationVersion = StartUp.class.getPackage().getSpecificationVersion();
		if (specificationVersion == null) {
			specificationVersion = "dev";
		}
		return TITLE + "(v" + specificationVersion + ")" + "\n" + COPYRIGHT +VENDOR +"\n";
	}

	private static URL[] createClassPathUrls(final String... paths) throws MalformedURLException {
		final List<URL> urls = new ArrayList<URL>();

		for (final String filename : paths) {
			final File file = new File(filename);
			// Missing or unreadable directories are reported and skipped, so the remaining paths
			// still load.
			if (!file.canRead()) {
				System.err.println("Can not read path: " + file);
				continue;
			}
			final File[] listFiles = file.listFiles(getFileFilter());
			// null when the path is not a directory
			if (listFiles == null) {
				continue;
			}
			// Only direct children are added; subdirectories become directory URLs and are not
			// scanned further.
			for (final File f : listFiles) {
				urls.add(f.toURI().toURL());
			}
		}
		return urls.toArray(new URL[0]);
	}

    private static FileFilter getFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return (pathname.isDirectory() || pathname.getName().endsWith(".jar"));
            }
        };
    }
}
