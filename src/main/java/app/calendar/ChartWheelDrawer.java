/*
 * Paints an astrological chart wheel for natalChart onto an Android Canvas in a single call to
 * DTriOr. The wheel is built up in layers: background house wedges, graduated rings, sign glyphs,
 * planet glyphs with leader lines, house markers and numbers, aspect lines, and a caption. Before
 * that call, callers set natalChart, returnChart and assets; the constructor only loads the house
 * labels. DTriOr keeps the canvas and one fresh Paint in fields, and every helper draws through
 * that shared Paint. Colour, style, stroke width, path effect and text alignment set by one step
 * therefore carry into later steps. Colours are given as hex strings and decoded by hand.
 */
package app.calendar;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import app.astro.ui.ChartData;

import core.astro.math.helpers.AstroUtils;

import java.util.Locale;

import online.dalvalor.atelier2.R;

public class ChartWheelDrawer {
/**
 * Only its year is read, for the caption and the age, so it must be non-null whenever natalChart
 * is.
 */
public ChartData returnChart;
public float width;
public float height;
/**
 * Scratch copy of the longitudes that the spacing pass shifts for glyph placement; it holds at
 * most 14 entries, so planetLongitudes must not be longer.
 */
public double planetes_pos1[]=new double[14];
/**
 * Planet indices sorted by ascending longitude, filled in DTriOr; entry p is the index of the p-th
 * smallest longitude.
 */
public int ordre_calcul1[]=new int[14];
public ChartData natalChart=null;
/**
 * Must be set before DTriOr, which loads both typefaces from it on every call.
 */
public AssetManager assets=null;
public Paint paint;
public Canvas canvas;
public Typeface century_font;
public Typeface astrolog_font;
public String[] maisons; 

public ChartWheelDrawer(Context c)
{   Resources res=c.getResources(); 
    res.getStringArray(R.array.planetes);
    // Labels for the twelve houses, drawn at house midpoints; the house loop indexes entries 0 to
    // 11, so the resource needs at least twelve items.
    maisons = res.getStringArray(R.array.maisons);
}
///////////////////////////

public static int HexaStringtoInt(String hex)
{ 
 // Builds the value digit by digit in base 16: "6D" gives 6*16+13 = 109. A character outside 0-9
 // and A-F has indexOf -1 and adds -1 in its place.
 int hexnum=0;
 
 hex=hex.toUpperCase(java.util.Locale.ENGLISH);
  for(int h=0; h<hex.length(); h++)
     hexnum=(hexnum*16)+"0123456789ABCDEF".indexOf(hex.charAt(h));
 return(hexnum); 
}  
/////////////////////////////////////////////////
public boolean DTriOr(Canvas canvas, float C, float L, int type) 
{  
  // Returns false and draws nothing when there is no chart; returnChart is also read for the year.
  if(natalChart==null) return false;
  this.width=C;
  this.height=L;
  century_font=Typeface.createFromAsset(assets, "fonts/century.ttf");
  astrolog_font=Typeface.createFromAsset(assets, "fonts/astrolog.ttf");
  double asc=natalChart.houseCusps[0];
  // Offset of the ascendant inside its 30-degree sign, in radians; for asc 95 this is 5 degrees.
  // It is only logged.
  double degre=(asc-(int)(asc/30.0)*30.0)*Math.PI/180.0;
  // Ascendant in radians; every ring, sign and planet angle below is shifted by it.
  double rota=Math.PI*asc/180.0;
  this.canvas=canvas;
  paint=new Paint();
  paint.setAntiAlias(true);
  paint.setStyle(Paint.Style.STROKE);
  paint.setARGB(255, 255, 255, 255);
  RectF rect=new RectF(0f, 0f, C, L);
  paint.setStyle(Paint.Style.FILL);
  Rouge_Vert("#222c3c");
  canvas.drawRect(rect, paint);
  paint.setStyle(Paint.Style.STROKE);
  Rouge_Vert("#444");
  canvas.drawRect(rect, paint);
  // Sizes are scaled from the width C, so the drawing scales with the view; at C = 1000 the house
  // font is 16 and the sign font 50.
  int taille_maisons=(int)(C/60f);
  float ry=L*6f/1000f;
  paint.setStyle(Paint.Style.STROKE);
  Rouge_Vert("#444");
  canvas.drawRoundRect(rect, C*6f/1000f, ry, paint);
  float centreX=C/2f;
  float centreY=L/2f;
  double cx=centreX;
  int taille_signe=(int)(50f*C/1000f);
  int taille_planete=(int)(35f*C/1000f);
  double cy=centreY;
  float rayonExt=C*20f/100f;
  int taille=12;
  int xs[]=new int[taille], ys[]=new int[taille];
  Log.i("CarteRS:", AstroUtils.newBuilder("MaisonsNatales() width ").append(C).append(" height ").append(L).toString());
  
  // res2 walks the house cusps as angles starting at 180, adding each house's width and wrapping
  // into 0 to 360. Each angle is then projected from the centre onto the border of the rectangle,
  // with y growing downward. 0 lands at right middle (C, cy), 90 at top middle (cx, 0) and 180 at
  // left middle (0, cy). Within 45 to 135 yy stays 0, so the point lies on the top edge.
  double res2=180;
   for(int tp=0; tp<taille; tp++)
   {   double xx=0, yy=0;
        if(tp==0) res2=180;
        else res2=natalChart.houseCusps[tp]-natalChart.houseCusps[tp-1]+res2;
        if(res2>=360) res2=res2-360;
        if(res2<0) res2=res2+360;
       
   //********************************************
       if(res2>=0 && res2<=45) { yy=(1-Math.tan(Math.PI*res2/180))*cy; xx=C;}
       else if (res2>45 && res2<135) { xx=(1/Math.tan(Math.PI*res2/180))*cx+cx;}
       else if (res2>135 && res2<225){ xx=0; yy=(Math.tan(Math.PI*res2/180)+1)*cy;}    
       else if (res2>=225 && res2<=315){ xx=(1-1/Math.tan(Math.PI*res2/180))*cx; yy=L;} 
       else {xx=C; yy=cy-Math.tan(Math.PI*res2/180)*cy;}
       xs[tp]=(int)xx; ys[tp]=(int)yy;
       Log.i("CarteRS:","ang "+res2+" X["+tp+"] = "+xx+" Y "+yy);
   }
  //***********************************
  int latcolor=80;
   // Fills a wedge from the centre to each border point and on to the next; the twelfth wedge
   // closes back to xs[0]. When the two points sit on neighbouring edges, the branches below add
   // the rectangle corner between them, so the wedge follows the border.
   for(int tp=0; tp<taille; tp++)
   { Path path=new Path();
     path.moveTo(centreX, centreY);
     path.lineTo(xs[tp],ys[tp]);
     double cx1=0, cy1=0;
      if(tp==taille-1) {cx1=xs[0]; cy1=ys[0];} 
      else  {cx1=xs[tp+1]; cy1=ys[tp+1];}
     
   if(xs[tp]==0 && ys[tp]!=L && cx1>0 && cy1==L) { path.lineTo(0f,L); Log.i("CarteRS:","1. lineTo(0, "+L+")");}
   else if(ys[tp]==L && cx1==C) { path.lineTo(C,L); Log.i("CarteRS:","2. lineTo("+C+", "+L+")");}
   else if(xs[tp]==C && cy1==0) { path.lineTo(C,0f); Log.i("CarteRS:","2. lineTo("+C+", 0)");}    
   else if(ys[tp]==0 && cx1==0)  { path.lineTo(0f,0f); Log.i("CarteRS:","4. lineTo(0,0)");}
   path.lineTo((float)cx1,(float)cy1);
   path.lineTo(centreX,centreY);
   Paint pp = new Paint();
   // latcolor steps 80, 90, 100 and resets after every third wedge, giving rgb(60,80,140),
   // (70,90,150) and (80,100,160) in turn.
   pp.setColor(Color.rgb(latcolor-20, latcolor, latcolor+60));
   pp.setStyle(Paint.Style.FILL);
   canvas.drawPath(path, pp);
   
   Log.i("CarteRS:","triangle : "+centreX+","+centreY+" - "+xs[tp]+","+ys[tp]+" - "+cx1+","+cy1);
   //**********************
   latcolor+=10;
   if((tp+1)%3==0) latcolor=80;
   }
   
   //********************
   // CERCLES ET GRADUATIONS
   //********************
   cercle(centreX, centreY, rayonExt, "#6db2ff", "#000000");
   float rayonInt=C*11f/100f;
   cercle(centreX, centreY, rayonExt, "#003252", "#6db2ff");
   paint.setStyle(Paint.Style.FILL);
   Rouge_Vert("#6db2ff");
   canvas.drawCircle(centreX, centreY, rayonInt, paint);
   paint.setStyle(Paint.Style.STROKE);
   double rInt=rayonInt;
   double rExt=rayonExt;
   // Spokes every 30 degrees from the inner circle to the outer ring, starting at the ascendant
   // angle; the next two calls draw shorter inward ticks at finer steps.
   trace_rayon(centreX, centreY, rInt, rExt, Math.PI/6, rota);
   trace_rayon(centreX, centreY, rInt, rayonInt-rayonInt/20f, 0.08726646259971647, rota);
   trace_rayon(centreX, centreY, rInt, rayonInt-rayonInt/12f, 0.17453292519943295, rota);
   
   //********************
   // SIGNES
   //********************
   float rayonSigne=rayonExt-(rayonExt-rayonInt)*67f/100f;
   double ms0=natalChart.houseCusps[0];
   double rotaDeg=rota*180/Math.PI;
   Log.i("CarteRS:","rayon "+rayonSigne+" MS[0] "+ms0+"  DEGRE "+degre+" ASC "+asc+" ROTA "+rotaDeg);
   for(int sg=0; sg<12; sg++)
   {  double angS=2.6529004630313806+rota-sg*(Math.PI/6);
      if(angS<0) angS+=2*Math.PI;
      double xsg=Math.cos(angS)*rayonSigne+cx;
      double ysg=Math.sin(angS)*rayonSigne+cy;
      // Glyph tilt uses the integer part of the ascendant: asc 95.7 and sign 0 give 95-100 = -5,
      // wrapped to 355. canvas.save and restore confine the rotation to the one glyph.
      float rot=(int)natalChart.houseCusps[0]-100-sg*30;
      if(rot>360f) rot-=360f;
      if(rot<0f) rot+=360f;
      // Sign sg is drawn as the sg-th letter in the astrolog font, outlined dark first and then
      // filled.
      String signe="ABCDEFGHIJKLMNOP".substring(sg, sg+1);
      Log.i("CarteRS:","position signe "+sg+") angle "+angS*180/Math.PI+" x "+xsg+" y "+ysg
            +" aa "+rot+"    (rota "+rotaDeg+") planete ["+signe+"] ROTA "+rota);
      paint.setTypeface(astrolog_font);
      paint.setTextSize(taille_signe);
      Rouge_Vert("#252525");
      canvas.save();
      canvas.rotate(rot, (float)xsg, (float)ysg);
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawText(signe, (float)xsg, (float)ysg, paint);
      paint.setStyle(Paint.Style.FILL);
      Rouge_Vert("#f9d999");
      canvas.drawText(signe, (float)xsg, (float)ysg, paint);
      canvas.restore();
   }
   
   //********************
   //BOUCLE DES PLANETES
   //*******************
   double rL1=220f*C/1000f;
   double rL2=260f*C/1000f;
   double rL3=C*290f/1000f;
   int pcx=(int)centreX;
   int pcy=(int)centreY;
   String couleurs_planete[]={"#00655f","#15ffec"};
   int planet_nb=natalChart.planetLongitudes.length;
   int bouf;
   //ACTUALISATION DU TABLEAU DES POSITIONS

   for(int p=0; p<planet_nb; p++)
     {  planetes_pos1[p]=natalChart.planetLongitudes[p];
        ordre_calcul1[p]=p;
     }
     for(int p=0; p<planet_nb-1; p++)
     for(int p2=p+1; p2<planet_nb; p2++)
     if(planetes_pos1[ordre_calcul1[p]]>planetes_pos1[ordre_calcul1[p2]])
     { bouf=ordre_calcul1[p];
       ordre_calcul1[p]=ordre_calcul1[p2];
       ordre_calcul1[p2]=bouf;
     }
    // écarte les planètes trop proches pour l'affichage des symboles
    double espacement=0, espace=0;
     // Pulls apart neighbours in sorted order whose displayed gap is under 7 degrees. If the gap
     // before is over 14, only the earlier one moves back 7. Otherwise both move 3.5 and p is
     // reset, so the scan restarts at the second pair after p++. Only planetes_pos1 changes;
     // natalChart.planetLongitudes keeps the true positions.
     for(int p=0; p<planet_nb-1; p++)
     {   int p2=p+1;
         // Example: sorted positions 10 and 12 with p = 0 give a gap of 2 and espace 0, so they
         // become 6.5 and 15.5.
         espacement=planetes_pos1[ordre_calcul1[p2]]- planetes_pos1[ordre_calcul1[p]];
         espace=( p==0?0:planetes_pos1[ordre_calcul1[p]]-planetes_pos1[ordre_calcul1[p-1]]);
         if(espacement>=0&&espacement<7)
           if(espace>14) planetes_pos1[ordre_calcul1[p]]-=7;
             else{ planetes_pos1[ordre_calcul1[p]]-=3.5;  planetes_pos1[ordre_calcul1[p2]]+=3.5;  p=0;}
          else if(espacement<0) planetes_pos1[ordre_calcul1[p2]]=planetes_pos1[ordre_calcul1[p]]+7;   
     } 
  // &&&&&&&&&&&
  // PLANETES
  // &&&&&&&&&&&  

     for(int pc=0; pc<planet_nb; pc++)
     {
   // The true longitude places a short tick from the outer ring out to rL1. A minus sine is used
   // for y because screen y grows downward.
   double angle=AstroUtils.wheelAngle(natalChart.planetLongitudes[ordre_calcul1[pc]], Math.PI, 180, rota, Math.PI);
   if(angle <0)  angle = angle + (2 * Math.PI);
   while(angle> 2 * Math.PI) angle = angle -  (2 * Math.PI);
   float x1=(float)(Math.cos(angle)*rExt+pcx);
   float y1=(float)(-Math.sin(angle)*rExt+pcy);
   float x2=(float)(Math.cos(angle)*rL1+pcx);
   float y2=(float)(-Math.sin(angle)*rL1+pcy);
   paint.setStyle(Paint.Style.STROKE);   
   Rouge_Vert("#6db2ff");
   canvas.drawLine(x1, y1, x2, y2, paint);
  //***************
   //position
  //***************
   double angle2=AstroUtils.wheelAngle(planetes_pos1[ordre_calcul1[pc]], Math.PI, 180, rota, Math.PI);
   if(angle2 <0)  angle2 = angle2 + (2 * Math.PI);
   while(angle2> 2 * Math.PI) angle2 = angle2 -  (2 * Math.PI);
   float x3=(float)(Math.cos(angle2)*rL2+pcx);
   float y3=(float)(-Math.sin(angle2)*rL2+pcy);
   float x4=(float)(Math.cos(angle2)*rL3+pcx);
   float y4=(float)(-Math.sin(angle2)*rL3+pcy);
   canvas.drawLine(x2, y2, x3, y3, paint);
   int planet=ordre_calcul1[pc];
   paint.setTypeface(astrolog_font);
   paint.setTextSize(taille_planete);
   paint.setStyle(Paint.Style.FILL);
   Rouge_Vert(couleurs_planete[1]);
   // Planet glyph is the letter at the planet index, so indices must stay below the string length
   // of 22; it is filled first, then outlined.
   canvas.drawText("abcdefghijklmnopqrstuv".substring(planet, planet+1), x4, y4, paint);
   paint.setStyle(Paint.Style.STROKE);
   Rouge_Vert(couleurs_planete[0]);
   canvas.drawText("abcdefghijklmnopqrstuv".substring(planet, planet+1), x4, y4, paint);
 } //for planet
 
   //**************************************************************
   // MAISONS
   //*************************************************************
   
   float rM=20f*C/100f;
   float r2=333f*C/1000f;
   float r3=340f*C/1000f;
   float r4=C*25f/100f;
   double angle_Maison=0, angle1=0;
    
    for(int zm=0; zm<12; zm++)   //BOUCLE DE LA MAISON
    {  if(zm==0) angle1=Math.PI; else angle1=angle_Maison*Math.PI/180+angle1; //angle reel
       double rm0=rM;
       double xm0=AstroUtils.polarX(angle1, rm0, rm0, rm0, cx, cx, cx);
       double ym0=rm0*-Math.sin(angle1)+cy;
       // Cusps 1, 2, 4, 5, 7, 8, 10 and 11 get a triangle marker between rM and rm1. The four
       // angular cusps get a 3-pixel line out to r4, and the first of them gets an extra triangle.
       if(zm!=0 && zm!=3 && zm!=6 && zm!=9){
        double rm1=C*211f/1000f;
        double xm1=AstroUtils.polarX(angle1, rm1, rm1, rm1, cx, cx, cx);
        double ym1=rm1*-Math.sin(angle1)+cy;
        Triangle(angle1, xm0, ym0, xm1, ym1, "#40e0d0", false);
       }
       else
       {
        double r5=r4;
        double xm1=AstroUtils.polarX(angle1, r5, r5, r5, cx, cx, cx);
        double ym1=r5*-Math.sin(angle1)+cy;
        // This stroke width of 3 stays on the shared Paint until the aspect section sets 1.5.
        Rouge_Vert("#15ffec");    paint.setStrokeWidth(3f);    paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine((float) xm0, (float)ym0,(float)xm1,(float)ym1,paint);
        if(zm==0){ 
         double r6=95f*r4/100f; 
         double xm2=AstroUtils.polarX(angle1, r6, r6, r6, cx, cx, cx);
         double ym2=r6*-Math.sin(angle1)+cy;
         Triangle(angle1, xm1, ym1, xm2, ym2, "#15ffec", true);
        }
       }
       
    double suivante, courante;
    // The last house runs from cusp 11 back to cusp 0; a negative span wraps, so cusps 350 and 20
    // give -330 + 360 = 30.
    if(zm==11) {suivante=natalChart.houseCusps[0]; courante=natalChart.houseCusps[11];}
    else {suivante=natalChart.houseCusps[zm+1]; courante=natalChart.houseCusps[zm];}
    angle_Maison=suivante-courante;
    if(angle_Maison<0) angle_Maison+=360;
    // The label sits at the middle of the house: cusps 95 and 120 give a width of 25, so an1 is
    // angle1 plus 12.5 degrees.
    double an1=angle_Maison/2*Math.PI/180+angle1;
  
    if(an1>2*Math.PI) an1-=2*Math.PI;
    // Labels of the first six houses use r3 and the rest the slightly smaller r2.
    double rT=(zm<6)?r3:r2;
    double xt=AstroUtils.polarX(an1, rT, rT, rT, cx, cx, cx); 
    double yt=rT*-Math.sin(an1)+cy;
       
        Log.i("CarteRS:", AstroUtils.newBuilder("Maison ").append(maisons[zm]).append(" ANG1 ").append(an1*180/Math.PI)
              .append(" x ").append(xt).append(" y ").append(yt).toString());
        //NUMERATION DES MAISONS
       paint.setTextAlign(Paint.Align.CENTER);
       paint.setTypeface(century_font);
       paint.setTextSize(taille_maisons);
       Rouge_Vert("#aaaaaa");
       canvas.drawText(maisons[zm],(float)xt,(float)yt,paint);
       
    }  //for
    
  //**********************
  //*** ASPECTS
  //***********************
    
   paint.setStyle(Paint.Style.STROKE);
    // Skips style 1 and any pair with an index above 9. aspect[0] and aspect[1] index planetLongitudes.
    for(int pos=0; pos<natalChart.angles.count; pos++) 
   { int aspect[] = natalChart.angles.getAspect(pos);
      // Each aspect array holds the first planet index, the second planet index and a style code
      // at positions 0 to 2.
      int styl = aspect[2];
  if(styl!=1)
   {  int planet = aspect[0];
      int planet2 = aspect[1];
  if(planet<=9 && planet2<=9)
   {  String coul;
      int ligne;
      // Styles 2, 6, 10, 11 and 12 are drawn in solid green; every other drawn style is drawn
      // dashed in red.
      if(styl==2 || styl==6 || styl==10 || styl==11 || styl==12) {coul="#008000"; ligne=1;}
      else {coul="#ff0000"; ligne=2;}
       // Both ends lie on the inner circle rInt at each planet's true longitude, not its spaced
       // position.
       double angle=AstroUtils.wheelAngle(natalChart.planetLongitudes[planet], Math.PI, 180, rota, Math.PI);
       double xa1=AstroUtils.polarX(angle, rInt, rInt, rInt, cx, cx, cx);
       double ya1=-Math.sin(angle)*rInt+cy;
       double angle2=AstroUtils.wheelAngle(natalChart.planetLongitudes[planet2], Math.PI, 180, rota, Math.PI);
       double xa2=AstroUtils.polarX(angle2, rInt, rInt, rInt, cx, cx, cx);
       double ya2=-Math.sin(angle2)*rInt+cy;
   
         Rouge_Vert(coul);
         paint.setStrokeWidth(1.5f);
         if(ligne==1) {
           paint.setStyle(Paint.Style.STROKE);
           // The path effect lives on the shared Paint, so a solid line must clear the dash left
           // by an earlier aspect.
           paint.setPathEffect(null);
         }    
         else if(ligne==3)
         {
           paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));   
         }
         else if(ligne==2)
         {
           paint.setPathEffect(new DashPathEffect(new float[]{5, 12}, 0));   
         }   
		 canvas.drawLine((float)xa1, (float)ya1, (float)xa2, (float)ya2, paint);
   }
   }
   }
    //*******************
    //**** DATE DE NAISSANCE
    //******************
    
     int age=returnChart.year-natalChart.year+1;
     String date="";
     // type 1 labels a solar return; any other value labels a lunar one.
     if(type==1)
     date=  String.format(Locale.ENGLISH,"%s - %02d/%02d/%d at %02dH%02d' - Solar Revolution: %d - %d° year", 
        natalChart.name, 
        natalChart.month, 
        natalChart.day, 
        natalChart.year,
        natalChart.hour,
        natalChart.minute,
        returnChart.year,
        age
        );
     else date=  String.format(Locale.ENGLISH,"%s - %02d/%02d/%d at %02dH%02d' - Lunar Revolution: %d - %d° year", 
        natalChart.name, 
        natalChart.month, 
        natalChart.day, 
        natalChart.year,
        natalChart.hour,
        natalChart.minute,
        returnChart.year,
        age
        );
    
    // LES CARACTERES DE LA DATE DE NAISSANCE  
    int taille_police=(int)(C/42f);
    // The baseline sits half a font height above the bottom: C = 1000 gives size 23, and 23/2 in
    // integer maths is 11, so Haut is L - 11.
    float Haut=L-taille_police/2;
    paint.setTypeface(century_font);
    paint.setTextSize(taille_police);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.rgb(176, 196, 222));
    canvas.drawText(date,C/2f,Haut, paint);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawText(date,C/2f,Haut, paint);
    return true;
   }
 //**************************************************
 // CERCLE : remplissage optionnel puis contour
 //***************************************************
 public final void cercle(float x, float y, float rayon, String remplissage, String contour)
 {
   // A null fill draws only the outline; the outline colour must be non-null, since Rouge_Vert
   // reads its length.
   if(remplissage!=null)
   {
     paint.setStyle(Paint.Style.FILL);
     Rouge_Vert(remplissage);
     canvas.drawCircle(x, y, rayon, paint);
   }
   paint.setStyle(Paint.Style.STROKE);
   Rouge_Vert(contour);
   canvas.drawCircle(x, y, rayon, paint);
 }
 //**************************************************
 // DESSIN DES TRIANGLES POUR LES MAISONS
 //***************************************************
 public final void Triangle( double angle, double xi, double yi, double xf, double yf, String couleur, boolean maison)
 {   double cB=Math.PI-angle;
     double c1=cB+Math.PI/6;
     double coef1=Math.tan(maison?c1+Math.PI:c1);
    double a1=yi-(coef1*xi);
    double c2=cB-Math.PI/6;
    double coef2=Math.tan(maison?c2+Math.PI:c2);
    double a2=yi-(coef2*xi);
   double cxx=Math.tan(cB+Math.PI/2);   
   double cyy=yf-(cxx*xf);
   double xa= (a1-cyy)/(cxx-coef1);
   double xa1=(a2-cyy)/(cxx-coef2);
   paint.setStyle(Paint.Style.FILL_AND_STROKE);
   paint.setColor(Color.parseColor(couleur));
   
   Path path = new Path();        
   path.moveTo((float)xi,(float) yi);
   path.lineTo((float)xa, (float)(coef1*xa+a1));
   path.lineTo((float)xa1, (float)(coef2*xa1+a2));
   path.lineTo((float)xi, (float)yi);
   canvas.drawPath(path,paint);
 }
 //////////////////////////////
 
   
     // couleur "#rrggbb" ou "#rgb"
     public final void Rouge_Vert(String col)
     {         
                int rouge=0, vert=0, bleu=0;
                // "#rrggbb" reads two digits per channel. In "#rgb" each digit is multiplied by
                // 17, so "#444" gives 68 per channel. Any other length leaves the paint colour
                // unchanged, and alpha is always 255.
                if(col.length()==7)
                {
                rouge=HexaStringtoInt(col.substring(1,3));
                vert=HexaStringtoInt(col.substring(3,5));
                bleu=HexaStringtoInt(col.substring(5,7));
                paint.setARGB(255, rouge, vert, bleu); 
                }
                else if(col.length()==4)
                {
                rouge=HexaStringtoInt(col.substring(1,2))*17;
                vert=HexaStringtoInt(col.substring(2,3))*17;
                bleu=HexaStringtoInt(col.substring(3,4))*17;
                paint.setARGB(255, rouge, vert, bleu); 
                }
     }
   
 public final void trace_rayon(float cx, float cy, double rayon,double rayon2, double pas, double Acar) 
   { 
     Log.i("CarteRS:","On trace_rayon avec rayon "+rayon+" et "+rayon2+" PAS = "+pas*180/Math.PI);
     // Steps from Acar by pas through one full turn, both ends included, drawing a segment from
     // radius rayon to rayon2. When rayon2 is smaller, the ticks point inward.
     for(double cdrn=Acar;cdrn<=(Acar+2*Math.PI);cdrn+=pas)
     {
        double xx1=Math.cos(cdrn)*rayon+cx, yy1=Math.sin(cdrn)*rayon+cy;
        double xx2=cx+Math.cos(cdrn)*rayon2, yy2=cy+Math.sin(cdrn)*rayon2;
        canvas.drawLine((float)xx1, (float)yy1,(float)xx2,(float)yy2,paint);
     }
       
   }  

}
