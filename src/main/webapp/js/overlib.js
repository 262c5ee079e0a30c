/*
 * overlib.js - a small mouse-following tooltip (not the overlib library).
 *
 * showTip(text)  shows text in the <div id=overDiv> that drawHTML writes (made here if missing)
 *                next to the mouse pointer. "<br>" in text becomes a line break; everything else
 *                is shown as plain text, so names inside the text cannot inject markup.
 * hideTip()      hides it again.
 */
var overlib_x = 0, overlib_y = 0, overlib_on = false;

// Writes text into el: "<br>" (any case, "<br/>" too) becomes a line break, entities such as
// "&nbsp;" are decoded, and anything else is text. slib.js uses this for the drive graphics.
function overlib_setText( el, text ) {
	var parts = String( text == null ? '' : text ).split( /<br\s*\/?>/i );
	var dec = document.createElement( 'textarea' );
	el.innerHTML = '';
	for ( var i = 0; i < parts.length; i++ ) {
		if ( i > 0 ) {
			el.appendChild( document.createElement( 'br' ) );
		}
		dec.innerHTML = parts[i].replace( /</g, '&lt;' );
		el.appendChild( document.createTextNode( dec.value ) );
	}
}

function overlib_div() {
	var d = document.getElementById( 'overDiv' );
	if ( !d && document.body ) {
		d = document.createElement( 'div' );
		d.id = 'overDiv';
		d.style.position = 'absolute';
		d.style.visibility = 'hidden';
		d.style.zIndex = 1000;
		document.body.appendChild( d );
	}
	return d;
}

function overlib_place() {
	var d = overlib_div();
	if ( !d ) {
		return;
	}
	var de = document.documentElement;
	var sx = window.pageXOffset || de.scrollLeft, sy = window.pageYOffset || de.scrollTop;
	var x = overlib_x + 12, y = overlib_y + 16;
	if ( x + d.offsetWidth > sx + de.clientWidth ) {
		x = Math.max( sx, overlib_x - d.offsetWidth - 4 );
	}
	if ( y + d.offsetHeight > sy + de.clientHeight ) {
		y = Math.max( sy, overlib_y - d.offsetHeight - 4 );
	}
	d.style.left = x + 'px';
	d.style.top = y + 'px';
}

function showTip( text ) {
	var d = overlib_div();
	if ( !d ) {
		return;
	}
	d.className = 'tip';
	overlib_setText( d, text );
	overlib_on = true;
	overlib_place();
	d.style.visibility = 'visible';
}

function hideTip() {
	var d = document.getElementById( 'overDiv' );
	overlib_on = false;
	if ( d ) {
		d.style.visibility = 'hidden';
	}
}

document.addEventListener( 'mousemove', function ( e ) {
	overlib_x = e.pageX;
	overlib_y = e.pageY;
	if ( overlib_on ) {
		overlib_place();
	}
}, false );
