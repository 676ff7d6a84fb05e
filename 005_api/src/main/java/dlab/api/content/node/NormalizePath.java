package dlab.api.content.node;

/**
 * Path normalisation helper. It is stateless and static, and gives the same result for the same
 * path and Norm.
 */
public class NormalizePath
{

	/**
	 * Normalize values defines how to proceed with the ending slash
	 * 
	 */
	public enum Norm
	{
		/**
		 * Add a ending slash, <br>
		 * examples: "folder/filename" -> "/folder/filename/" <br>
		 * "/folder/filename" -> "/folder/filename/" <br>
		 * "/" -> "/" <br>
		 * "" -> "/" <br>
		 * "/folder/filename/" -> "/folder/filename/"
		 */
		ADD_SLASH,

		/**
		 * Remove the ending slash, <br>
		 * examples: "folder/filename" -> "/folder/filename" <br>
		 * "/folder/filename" -> "/folder/filename" <br>
		 * "/" -> "/" <br>
		 * "" -> "/" <br>
		 * "/folder/filename/" -> "/folder/filename"
		 */
		REMOVE_ENDING_SLASH,

		/**
		 * Add the leading slash, but leave the ending slash as it is, <br>
		 * examples: "folder/filename" -> "/folder/filename" <br>
		 * "/folder/filename" -> "/folder/filename" <br>
		 * "/" -> "/" <br>
		 * "" -> "/" <br>
		 * "/folder/filename/" -> "/folder/filename/"
		 */
		DO_NOT_MODIFY_ENDING_SLASH;
	}

	/**
	 * Normalizes the given path, returns "/" on path is <code>null</code>
	 * 
	 * @param path to normalize
	 * @param op defining how to deal with the ending slash
	 * @return the normalized string path
	 */
	public static String normalize(String path, final Norm op)
	{
		// A null path maps to the root path, so callers never receive null back.
		if (path == null)
		{
			return "/";
		}

		// This test is also true for the empty string (indexOf gives -1), so "" becomes "/".
		// Example: "folder/file" becomes "/folder/file".
		if (path.indexOf('/') != 0)
		{
			path = new StringBuilder("/").append(path).toString();
		}

		// The length is taken after the leading slash is added, so the ending-slash checks below
		// see the final string.
		final int length = path.length();

		// add last slash
		if (op != null && op.equals(Norm.ADD_SLASH) && path.lastIndexOf('/') != length - 1)
		{
			// "/" is left alone here, because its last slash is already at index length - 1.
			path += "/";
		}
		// remove last slash
		else if (op != null && op.equals(Norm.REMOVE_ENDING_SLASH) && length > 1 && path.charAt(length - 1) == '/')
		{
			// The check length > 1 keeps the root "/" from being cut down to "".
			path = path.substring(0, length - 1);
		}

		// This runs for every Norm, including a null op. Example: "/a//b/" becomes "/a/b/".
		if (path.contains("//"))
		{
			return path.replaceAll("//", "/");
		}

		return path;
	}
}
