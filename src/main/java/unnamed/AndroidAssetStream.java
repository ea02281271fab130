/*
 * Opens Android asset files by path, wrapping each in a stream that registers itself in two shared
 * static collections: a list in opening order and a map keyed by asset name. Reopening a name
 * first closes that name's earlier stream. Closing a stream removes it from both collections.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import org.microemu.android.MicroEmulatorActivity;

public class AndroidAssetStream extends DataInputStream{

  InputStream source;
  String name;
  static Vector<InputStream> files = new Vector<InputStream>();
  static HashMap<String, InputStream> maps = new HashMap<String, InputStream>();

  public AndroidAssetStream(String name, InputStream source){
    super( source );
    this.source= source;
    this.name=name;
}

  public static InputStream openAsset(Object from,String path) {

    Context context = MicroEmulatorActivity.instance.get();
    if ( context!=null){
      try{
        // Asset paths are relative, so a leading slash is dropped: "/img/a.png" becomes
        // "img/a.png".
        if (path.startsWith("/")){
              path=path.substring(1);
        }
        if ( maps.containsKey(path)){
          Log.i("AndroidResource","autoclose: "+ path);
          // The earlier stream's close() also takes it out of files and maps.
          maps.get(path).close();
        }

        InputStream is = context.getResources().getAssets().open(path);
        Log.i("AndroidResource","" + path);
        if (is!=null){
          AndroidAssetStream assetStream= new AndroidAssetStream(path, is);
          files.add(assetStream);
          maps.put(path,  assetStream);
          // keep at most 10 open asset streams, closing the oldest one
          if ( files.size()>10){
            Log.i("AndroidResource","autoclose: "+ path);
            files.elementAt(0).close();
          }
          return assetStream;
        }else{
          Log.e("AndroidResource","cannot open file: " + path);
        }
      }catch(Exception e){
        // Failures are only logged, and the caller gets null.
        Log.e("AndroidResource","cannot open file: " + path + e.getMessage());
      }
    }
    return null;
  }


  @Override
  public void close() throws IOException{
    // Removing this stream keeps the size check and the name lookup counting only open streams.
    files.remove(this);
    maps.remove(name);
    super.close();
    source.close();
  }

}
