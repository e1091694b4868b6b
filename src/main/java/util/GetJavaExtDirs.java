package util;

/**
 * Prints the java.ext.dirs system property, or "null" when it is unset.
 */
public class GetJavaExtDirs {

	public static void main(String[] args) throws Exception {

		// get value of java.ext.dirs
		String str = System.getProperty("java.ext.dirs");

		// print value of java.ext.dirs
		System.out.println(str);
	
	}

}
