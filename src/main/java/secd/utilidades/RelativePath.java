package secd.utilidades;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Obtener las direcciones de los ficheros relativas a las direcciones principales 
 *
 */
public class RelativePath {

	/** Given a File, return a List with the names of that File and its 
	 *  ancestors. The list starts with the File itself and ends with 
	 *  the root. */
	private static List<String> getPathList( File f ){
		
		List<String> l = new ArrayList<String>();
		
		File r;
		
		try {
			
			// The canonical form resolves "." and ".." so both paths compare name by name. An
			// IOException is printed and rethrown unchecked.
			r = f.getCanonicalFile();
			
			while (r != null) {
				
				// Names are collected leaf first, root last.
				l.add(r.getName());
				r = r.getParentFile();
			}
			
			return l;
			
		} catch (IOException e) {
			e.printStackTrace();
			l = null;
			throw new RuntimeException(e.toString(), e);
		}
	}

    /**
     * Given 2 files, return a string representing the path to f relative to
     * home.
     */
    public static String getRelativePath(File home, File f) throws ArrayIndexOutOfBoundsException{
        
        List<String> homelist;
        List<String> filelist;
        String s;
        
        homelist = getPathList(home);
        filelist = getPathList(f);
        s = "";
        
        try {
            s = matchPathLists(
                                homelist, 
                                filelist);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        }            
        
        return s;
    }
    
	public static void main(String[] args) {

		if (args.length != 2)
			return;
	}

	private static String matchPathLists(List<String> homeList, List<String> fileList) throws ArrayIndexOutOfBoundsException{
            
            int i;
            int j;
            String s;
            
            s = "";
            // Comparison starts at the last index, the root end, and moves toward the leaves.
            i = homeList.size() - 1; 
            j = fileList.size() - 1; 

            // traverse down the lists until mismatch is found. 
            // i points to the point of mismatch if there is one.
            for (; i >= 0 && j >= 0; i--, j--) {
                
                if (!(homeList.get(i)).equals(fileList.get(j))) { 
                    break; 
                }
            }
            
            // now go up the HOME list from wherever i points to reach the common 
            // ancestor. Each time we go up a level it's a ".."
            StringBuffer ret = new StringBuffer();
            // Each home entry left below the common ancestor adds one "..".
            for (; i >= 0; i--){
                ret.append(".." + File.separator);
            }
            
            // pick up FILE's trailing list from wherever j points to.
            s = s + ret.toString();
            ret = new StringBuffer();
            
            for (; j >= 1; j--) {
                ret.append(fileList.get(j) + File.separator);
            }
            
            s = s + ret.toString();
            // For example, with home as [b, a, root] and file as [x.txt, c, a, root], root and a
            // match and the mismatch stops at i=0, j=1, giving "../c/x.txt". When the file is home
            // or one of its ancestors every name matches, j ends at -1 and only the ".." remain.
            if (j >= 0)
                s = s + fileList.get(j);
            
            return s;
        }
}
