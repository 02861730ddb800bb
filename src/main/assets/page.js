var P=['Sun','Moon','Mercury','Venus','Mars','Jupiter','Saturn','Uranus','Neptune','Pluto','Node','Part of Fortune','Black Moon','Ascendant','Midheaven'];
var ASP=['Conjunction','Sextile','Square','Trine','Quincunx','Opposition','Quintile','Biquintile','Sesquiquadrate','Semi-sextile','Semi-square','Parallel'];
function $(i){return document.getElementById(i);}
function put(h){$('c').innerHTML=h==null?'':h;}
// Opens or closes the hidden list of heading n (progressions/profections: ul#liste<n>, directions: tr#tbl<n>).
function Voir(n,open){var e=$('liste'+n)||$('tbl'+n);if(e)e.style.display=(open||e.style.display=='none')?'':'none';}
// Opens or closes the aspects of transit date n.
function Afficher(n){var e=$('dte'+n);if(e)e.style.display=e.style.display=='none'?'':'none';}
// Shows every hidden list so that the printed page holds the whole report.
function prepareToPrint(){var l=document.querySelectorAll('#c [style*="none"]');for(var i=0;i<l.length;i++)l[i].style.display='';}
// A row of the ingress/new moon table opens its chart.
function Carte(d,m,y,h,mi,s){Android.Carte(d,m,y,h,mi,s);}

// transits.html: text list or glyph list.
function transits(){$('t').innerHTML=Android.getTitre();vue(Android.getType()==2?2:1);}
function vue(v){put(Android.getHtml(v));var b=$('b');b.textContent=v==1?'Symbols':'Text';b.onclick=function(){vue(3-v);};}

// profections.html: the prof menu item calls Information(); closing it gives the item back.
function Information(){var h='The profected point starts from the Ascendant, moves 30° a year and sweeps the zodiac in the year. Age:<br>';
for(var n=1;n<=84;n++)h+='<a href="#PROF'+n+'" onclick="Voir('+n+',1);Fermer()">'+n+'</a>';
$('i').innerHTML=h+'<br><button onclick="Fermer()">OK</button>';$('i').style.display='';}
function Fermer(){$('i').style.display='none';Android.setInfo(false);}

// orbes.html, orbes2.html: orbs of each pair for one aspect, "p1:p2:orbe|...".
var R=[];
function orbes(){var s='';for(var i=0;i<11;i++)s+='<option value='+(i+1)+'>'+ASP[i];$('a').innerHTML=s;charge();}
function charge(){var r=Android.getOrbes(+$('a').value),h='';R=r?r.split('|'):[];
for(var i=0;i<R.length;i++){var f=R[i].split(':');h+='<tr class='+(i%2?'odd':'even')+'><td>'+P[f[0]]+'<td>'+P[f[1]]+'<td><input type=number id=o'+i+' value='+f[2]+'>';}
put(R.length?'<table>'+h+'</table>':'-');$('m').textContent='';}
function sauve(){if(!R.length)return;var t=[];for(var i=0;i<R.length;i++){var f=R[i].split(':');t.push(f[0]+':'+f[1]+':'+$('o'+i).value);}
Android.setOrbes(+$('a').value,t.join('|'));$('m').textContent='Saved';}

// secteur.html
function secteur(){$('t'+(Android.getTypeSecteur()==2?2:1)).checked=true;$('v').value=Android.getValSecteur();}
function okSecteur(){Android.setSecteur($('t2').checked?2:1,$('v').value);}

// orbes_previsions.html: "o0:...:o10" for orbes3 (secondary, converse) and orbes4 (symbolic); 9 is the semi-square, 10 the semi-sextile.
function previsions(){var a=(Android.getTechOrbes(3)||'').split(':'),b=(Android.getTechOrbes(4)||'').split(':'),h='<tr><th><th>Secondary / converse<th>Symbolic';
for(var i=0;i<11;i++)h+='<tr class='+(i%2?'odd':'even')+'><td>'+ASP[i<9?i:19-i]+'<td><input type=number id=a'+i+' value='+(a[i]||1)+'><td><input type=number id=b'+i+' value='+(b[i]||1)+'>';
put('<table>'+h+'</table>');}
function okPrevisions(){var a=[],b=[];for(var i=0;i<11;i++){a.push(+$('a'+i).value||0);b.push(+$('b'+i).value||0);}
Android.saveTechOrbes(3,a.join(':'));Android.saveTechOrbes(4,b.join(':'));$('m').textContent='Saved';}
