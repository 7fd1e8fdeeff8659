package simon.jeu.Generations;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Sauvegarde des objets dans le dossier cache de l'application, un fichier par clé.
 */
public class Cache {

	/**
	 * Ecrit l'objet sérialisé dans le fichier nommé key ; append ajoute à la fin au lieu de remplacer.
	 */
	public static void saveData(Context c, String key, Object data, boolean append){
		try {
			// Creates or replaces the file in the cache dir unless append is set. Any IOException
			// is only logged, so callers never see a failure.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(c.getCacheDir(), key), append));
			out.writeObject(data);
			out.close();
		} catch (IOException e) {
			Log.e("", e.toString());
		}
	}
}
