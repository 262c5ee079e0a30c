/*
 * plib.js - page layout helpers.
 *
 * plib_initTab(total, current)  wires the tab strip drawHTML writes (cells t<n>1, links t<n>a,
 *                               edge images t<n>l / t<n>r): a click anywhere on a tab follows its
 *                               link, an enabled tab lights up under the mouse, the current tab's
 *                               edges get the class "tabimg-hi", and an empty page title becomes
 *                               the current tab's name. Tabs that were not drawn are skipped.
 * foldTable(id)                 shows or hides <table id=id> and turns its <img name=id+'i'>
 *                               (class "folded" while hidden).
 * ylib_show(el), ylib_hide(el)  show or hide an element (or the element with that id).
 */
function plib_initTab( total, current ) {
	for ( var i = 0; i < total; i++ ) {
		var cell = document.getElementById( 't' + i + '1' );
		var link = document.getElementById( 't' + i + 'a' );
		if ( !cell || !link ) {
			continue; // hidden or disabled tab
		}
		cell.onclick = ( function ( a ) {
			return function ( e ) {
				var t = e && e.target;
				if ( t && t.tagName != 'A' ) {
					location.href = a.href;
				}
			};
		} )( link );
		var box = document.getElementById( 't' + i + 'Tb' );
		var tab = box && box.parentNode;
		if ( tab && i != current ) {
			tab.onmouseover = ( function ( c ) {
				return function () { c.className = 'tabover'; };
			} )( tab );
			tab.onmouseout = ( function ( c ) {
				return function () { c.className = 'tablo'; };
			} )( tab );
		}
	}
	var l = document.getElementById( 't' + current + 'l' );
	var r = document.getElementById( 't' + current + 'r' );
	if ( l ) { l.className = 'tabimg-hi'; }
	if ( r ) { r.className = 'tabimg-hi'; }
	var cur = document.getElementById( 't' + current + 'a' );
	if ( cur && !document.title ) {
		document.title = ( cur.textContent || '' ).replace( /^\s+|\s+$/g, '' );
	}
}

function foldTable( id ) {
	var t = document.getElementById( id );
	if ( !t ) {
		return;
	}
	var fold = t.style.display != 'none';
	t.style.display = fold ? 'none' : '';
	var img = document.images[ id + 'i' ] || document.getElementsByName( id + 'i' )[0];
	if ( img ) {
		img.className = fold ? 'folded' : '';
	}
}

function ylib_el( el ) {
	return typeof el == 'string' ? document.getElementById( el ) : el;
}

function ylib_show( el ) {
	el = ylib_el( el );
	if ( !el ) {
		return;
	}
	el.style.display = '';
	if ( window.getComputedStyle && getComputedStyle( el ).display == 'none' ) {
		var d = { TR: 'table-row', TD: 'table-cell', TH: 'table-cell', TABLE: 'table',
			TBODY: 'table-row-group', SPAN: 'inline', A: 'inline', INPUT: 'inline-block',
			SELECT: 'inline-block' };
		el.style.display = d[ el.tagName ] || 'block';
	}
}

function ylib_hide( el ) {
	el = ylib_el( el );
	if ( el ) {
		el.style.display = 'none';
	}
}
