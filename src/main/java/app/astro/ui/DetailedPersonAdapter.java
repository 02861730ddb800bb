/*
 * Binds app.astro.notoriety.Person entries to rows of the given layout, showing a quality text, a
 * "first last" name, a birth date and a sex icon. Each row is inflated once and its four child
 * views are cached in a ViewHolder stored as the row's tag, so recycled rows skip findViewById.
 * The same list handed to ArrayAdapter is kept as contacts and read directly by position.
 */
package app.astro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import app.astro.notoriety.Person;
import online.dalvalor.atelier2.R;

@SuppressWarnings("WeakerAccess")
public class DetailedPersonAdapter extends ArrayAdapter {

    public Context context;
    public List<Person> contacts;
    public LayoutInflater inflater;
    public int layoutRes;

    /**
     * Cache of one row's child views, looked up once when the row is inflated.
     */
    public static class ViewHolder{
        public TextView qualiteView;
        public TextView nameView;
        public TextView dobView;
        public ImageView sexIcon;
    }

    public DetailedPersonAdapter(Context c, List<Person> listContacts, int res){
        super(c,res,listContacts);
        context = c;
        contacts = listContacts;
        layoutRes = res;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView==null){
            // Inflating with a null parent means the inflater applies no layout params from the
            // row's root element.
            convertView = inflater.inflate(layoutRes, null);
            holder = new ViewHolder();
            holder.qualiteView = convertView.findViewById(R.id.qualite);
            holder.nameView = convertView.findViewById(R.id.noms);
            holder.dobView= convertView.findViewById(R.id.dob);
            holder.sexIcon = convertView.findViewById(R.id.img_sexe);
            convertView.setTag(holder);
        }else holder=(ViewHolder)convertView.getTag();

        Person contact = contacts.get(position);

        holder.qualiteView.setText(contact.quality);
        // A null first or last name prints as "null", because of string concatenation.
        holder.nameView.setText(contact.firstName + " " + contact.lastName);
        holder.dobView.setText(contact.birthDate);

        String sex = contact.sex;
        Drawable mSexIcon;
        // Only exactly "F" picks the female icon; null and every other value fall back to the male
        // icon.
        if(sex!=null){
            if(sex.compareTo("F")==0){
                mSexIcon = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.female, context.getTheme());
            } else{
                mSexIcon = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.male, context.getTheme());
            }
        }else{
            mSexIcon = ResourcesCompat.getDrawable(context.getResources()
                    ,R.mipmap.male, context.getTheme());
        }
        holder.sexIcon.setImageDrawable(mSexIcon);

        return convertView;
    }
}
