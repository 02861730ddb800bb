/*
 * Binds app.userdata.Person entries to rows showing the full name, the birth date (with the time
 * when it is known) and a sex icon chosen from gender. Like DetailedPersonAdapter, it inflates
 * each row once and caches its child views in a ViewHolder kept as the row's tag.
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

import app.userdata.Person;
import online.dalvalor.atelier2.R;

public class PersonAdapter  extends ArrayAdapter {

    public Context context;
    public int layoutRes;
    public List<Person> persons;
    public LayoutInflater inflater;

    public static class ViewHolder{
        public TextView nameView;
        public TextView dobView;
        public ImageView sexIcon;
    }

    public PersonAdapter(Context c, List<Person> listPersons, int res){
        super(c,res,listPersons);
        context = c;
        persons = listPersons;
        layoutRes = res;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView==null){
            // A null parent means the row root's layout params are not applied during inflation.
            convertView = inflater.inflate(layoutRes, null);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.noms);
            holder.dobView= convertView.findViewById(R.id.dob);
            holder.sexIcon = convertView.findViewById(R.id.img_sexe);
            convertView.setTag(holder);
        }else holder=(ViewHolder)convertView.getTag();

        Person person = persons.get(position);

        String noms = person.firstName + " " + person.lastName;
        holder.nameView.setText(noms);

        // When noTime is false, birthTime must hold at least four characters, read as hours then
        // minutes; e.g. "1430" gives "<date> - 14H30", and a shorter string throws. When noTime is
        // true, " (heure inconnue)" follows the date instead.
        holder.dobView.setText(!person.noTime ? person.birthDate + " - " +
                person.birthTime.substring(0, 2) + "H" +
                person.birthTime.substring(2, 4) : person.birthDate + " (heure inconnue)");

        String sex = person.gender;
        Drawable mSexIcon=null;
        // Only "F" selects the female icon; a null gender or any other value shows the male icon.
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
