/*
 * Inflates the app's layouts and menus and reads its string arrays under the app theme, checking
 * that every view id, bottom bar entry and menu item the screens look up is present. Each table
 * row starts with the resource to inflate, followed by the ids expected in it, so adding a row is
 * how a new layout or menu gets covered. Failures name the missing id through its resource entry
 * name, and the item counts must match exactly, so an extra bar or menu entry fails as well as a
 * missing one.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsMenusAndArraysLoad() {
        // The theme wrapper gives Material views such as BottomNavigationView the theme attributes
        // they read while inflating, which the bare application context would not supply.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Each row holds the layout first and then ids that must be found somewhere in its
        // inflated tree. The same id may appear in several layouts, for example web_tech or
        // listNatif.
        int[][] layouts = {
            {R.layout.ingres, R.id.nav_annees, R.id.web_ephe},
            {R.layout.carte_active, R.id.nav_carte, R.id.nav_transit, R.id.nav_annees, R.id.web_transits},
            {R.layout.coordonnees, R.id.nodob, R.id.date, R.id.heure, R.id.prenom, R.id.nom, R.id.pays, R.id.ville,
                R.id.dept, R.id.etat, R.id.Genre, R.id.radio_feminin, R.id.radio_masculin, R.id.dept_naissance,
                R.id.etat_naissance, R.id.button_ok},
            {R.layout.geo, R.id.pays, R.id.ville, R.id.dept, R.id.etat, R.id.infogeo_rs, R.id.id_chk_old,
                R.id.dept_naissance, R.id.etat_naissance, R.id.button_ok},
            {R.layout.liste_natifs, R.id.new_natifs, R.id.listNatif},
            {R.layout.row_natifs, R.id.noms, R.id.dob, R.id.img_sexe},
            {R.layout.liste_notorietes, R.id.title_liste, R.id.listNatif},
            {R.layout.row_notoriete, R.id.qualite, R.id.noms, R.id.dob, R.id.img_sexe},
            {R.layout.avertissement, R.id.message_avertissement, R.id.id_bt_fermer},
            {R.layout.achats, R.id.achat1, R.id.id_ok, R.id.info, R.id.must_buy},
            {R.layout.liste_age, R.id.info_age, R.id.liste_ages},
            {R.layout.listitem_age, R.id.listItemAGE_titre, R.id.listItemAGE_annee},
            {R.layout.listitem_age1, R.id.listItemAGE_titre, R.id.listItemAGE_annee},
            {R.layout.liste_revolutions, R.id.new_rev, R.id.old_rev},
            {R.layout.row_rs, R.id.age_rs, R.id.date_rs, R.id.geo_rs},
            {R.layout.row_rl, R.id.date_rl, R.id.geo_rl},
            {R.layout.liste_rl, R.id.title_liste, R.id.rl1, R.id.rl7, R.id.rl14},
            {R.layout.technique_rs, R.id.web_tech},
            {R.layout.technique_rl, R.id.web_tech},
            {R.layout.zoom, R.id.zoomcarte},
            {R.layout.progressions, R.id.web_tech, R.id.progres},
            {R.layout.prm_generiques, R.id.transit_depart, R.id.transit_fin, R.id.pl5, R.id.pl10, R.id.bt_ok, R.id.minor_asp},
            {R.layout.ephemerides, R.id.navigation, R.id.web_ephe},
            {R.layout.orbes, R.id.web_orbes},
        };
        for (int[] l : layouts) {
            // A null parent is enough here, because only the views' presence is checked, not their
            // layout parameters.
            View root = LayoutInflater.from(ctx).inflate(l[0], null);
            for (int i = 1; i < l.length; i++)
                assertNotNull(ctx.getResources().getResourceEntryName(l[i]), root.findViewById(l[i]));
        }
        // Each row holds the layout, the bar's id, then the bar's item ids in menu order. The last
        // row lists new_rev twice because that bar's only item carries the same id as the bar
        // itself.
        int[][] bars = {
            {R.layout.ingres, R.id.nav_annees, R.id.action_back, R.id.action_next},
            {R.layout.ephemerides, R.id.navigation, R.id.action_back, R.id.action_next},
            {R.layout.carte_active, R.id.nav_carte, R.id.action_transit, R.id.action_prog, R.id.action_symb},
            {R.layout.carte_active, R.id.nav_transit, R.id.action_retour, R.id.action_back, R.id.action_date, R.id.action_next},
            {R.layout.carte_active, R.id.nav_annees, R.id.action_retour, R.id.action_back, R.id.action_next},
            {R.layout.liste_natifs, R.id.new_natifs, R.id.id_coord1},
            {R.layout.liste_revolutions, R.id.new_rev, R.id.new_rev},
        };
        for (int[] b : bars) {
            // If the bar id is missing, findViewById returns null and the next line fails with a
            // NullPointerException rather than an assertion message.
            BottomNavigationView nav = LayoutInflater.from(ctx).inflate(b[0], null).findViewById(b[1]);
            // Two leading entries are not items: the ingres row has four entries, so its bar must
            // hold exactly two items, action_back then action_next.
            assertEquals(b.length - 2, nav.getMenu().size());
            for (int i = 2; i < b.length; i++)
                assertEquals(b[i], nav.getMenu().getItem(i - 2).getItemId());
        }
        // Each row holds the menu resource, then ids that must all be present. The count must
        // equal the number of ids, so carte_active, listed with no ids, must inflate an empty
        // menu.
        int[][] menus = {
            {R.menu.ingres_nl, R.id.ingres, R.id.nl}, {R.menu.carte_active},
            {R.menu.menu_rs, R.id.print, R.id.carte_rs}, {R.menu.menu_rl, R.id.print, R.id.carte_rl},
            {R.menu.imprimer, R.id.print}, {R.menu.profection, R.id.prof, R.id.print},
            {R.menu.drawer, R.id.id_nouveau, R.id.id_base_donnees, R.id.id_notorietes, R.id.id_modifier, R.id.id_tech,
                R.id.id_carte, R.id.id_carte_active, R.id.id_transit, R.id.id_generique, R.id.id_rs, R.id.id_rl,
                R.id.id_supprimer, R.id.id_prog, R.id.id_prog_symb, R.id.id_prog_conv, R.id.id_direction,
                R.id.id_profection, R.id.id_email},
        };
        for (int[] m : menus) {
            // The PopupMenu only supplies a menu to inflate into. Its anchor view is never
            // attached or shown.
            PopupMenu popup = new PopupMenu(ctx, new View(ctx));
            popup.inflate(m[0]);
            assertEquals(m.length - 1, popup.getMenu().size());
            for (int i = 1; i < m.length; i++)
                assertNotNull(popup.getMenu().findItem(m[i]));
        }
        PopupMenu popup = new PopupMenu(ctx, new View(ctx));
        popup.inflate(R.menu.menu_notorietes);
        Menu menu = popup.getMenu();
        // Titles are checked by position, so reordering menu_notorietes breaks these two lines.
        assertEquals("Actor", menu.getItem(0).getTitle().toString());
        assertEquals("Scientist", menu.getItem(1).getTitle().toString());
        Resources res = ctx.getResources();
        // signes must hold 12 names with Aries first, and planetes must hold 15 entries ending
        // with MC at index 14.
        assertEquals("Aries", res.getStringArray(R.array.signes)[0]);
        assertEquals(12, res.getStringArray(R.array.signes).length);
        assertEquals("MC", res.getStringArray(R.array.planetes)[14]);
        assertEquals(15, res.getStringArray(R.array.planetes).length);
        assertEquals(12, res.getStringArray(R.array.maisons).length);
        // aspects_planetes must hold 12 entries with parallel last at index 11.
        assertEquals("parallel", res.getStringArray(R.array.aspects_planetes)[11]);
        assertEquals(12, res.getStringArray(R.array.aspects_planetes).length);
        assertEquals(12, res.getStringArray(R.array.mois).length);
    }
}
