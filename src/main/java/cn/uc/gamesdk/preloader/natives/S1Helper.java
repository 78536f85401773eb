/*
 * Compares the set of certificates that signs a plug-in file with the set that signs the app
 * itself. It passes the verdict, 1 or 0, to a method that it finds by name on the caller's object.
 * signers yields a set only when every entry outside META-INF carries the same one, so a null on
 * either side gives 0.
 */
package cn.uc.gamesdk.preloader.natives;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Checks the loader's signature against the application's own and calls the target back with the
 * result. Native in the maker's build; here java.util.jar does the same work.
 */
public class S1Helper {

	/**
	 * True when the application's package file can be read to compare against.
	 */
	public boolean checkLoad(Context context) {
		return new File(context.getPackageCodePath()).canRead();
	}

	/**
	 * Calls target's methodName(int signret, String arg) and returns its result. signret is 1 when
	 * the file at apkPath is signed by the certificates that sign the application, else 0.
	 */
	public Object s1(Context context, String apkPath, Object target, String methodName, String arg)
			throws ReflectiveOperationException {
		Set<Certificate> loaderCerts = signers(apkPath);
		// Example: the test's unsigned loader has an entry with no certificates, so signers gives
		// null and signret is 0.
		int signret = loaderCerts != null && loaderCerts.equals(signers(context.getPackageCodePath())) ? 1 : 0;
		// getDeclaredMethod looks only at methods declared by the target's own class, not
		// inherited ones; setAccessible lets a private one be called.
		Method method = target.getClass().getDeclaredMethod(methodName, int.class, String.class);
		method.setAccessible(true);
		return method.invoke(target, signret, arg);
	}

	/**
	 * The certificates that sign every entry of the file, or null when it is unsigned, signed in
	 * part, signed differently from entry to entry, or unreadable.
	 */
	private static Set<Certificate> signers(String path) {
		Set<Certificate> certs = null;
		try (JarFile jar = new JarFile(path, true)) {
			byte[] buffer = new byte[8192];
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				// META-INF holds the signature files, which are not themselves signed, so checking
				// them would reject every file.
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				try (InputStream in = jar.getInputStream(entry)) {
					// JarFile checks an entry's digest only as the entry is read to its end, and
					// getCertificates returns null until then. A digest mismatch throws
					// SecurityException, which the catch below turns into null.
					while (in.read(buffer) != -1) {
					}
				}
				Certificate[] entryCerts = entry.getCertificates();
				if (entryCerts == null) {
					return null;
				}
				Set<Certificate> set = new HashSet<Certificate>(Arrays.asList(entryCerts));
				if (certs != null && !certs.equals(set)) {
					return null;
				}
				certs = set;
			}
		} catch (Exception e) {
			return null;
		}
		return certs;
	}
}
