/*
 * ua.js - window and frame helpers.
 *
 * openHelpWindow(url)      opens url in the one help window (named "help") and brings it forward.
 * changeImages(src)        rollover: sets the src of the image that src names, found by the file
 *                          name without "-over" and the extension ('images/HELP_01-over.gif' ->
 *                          <img name=HELP_01>). Pairs changeImages(name, src, ...) work too.
 * treeClickOnTreeId(id)    highlights the element with that id in the tree frame top.treefrm
 *                          (class "treeSelected"), unmarks the one marked before and scrolls it
 *                          into view. Returns false, without an error, when there is no tree frame
 *                          or no such element.
 */
function openHelpWindow( url ) {
	var w = window.open( url, 'help',
		'width=640,height=520,left=80,top=60,resizable=yes,scrollbars=yes' );
	if ( w && w.focus ) {
		w.focus();
	}
	return w;
}

function changeImages( src ) {
	var a = arguments, i, img;
	if ( a.length == 1 ) {
		var name = String( src ).replace( /^.*\//, '' ).replace( /\.[^.]*$/, '' )
			.replace( /-over$/, '' );
		a = [ name, src ];
	}
	for ( i = 0; i + 1 < a.length; i += 2 ) {
		img = document.images[ a[i] ] || document.getElementById( a[i] );
		if ( img ) {
			img.src = a[i + 1];
		}
	}
}

function treeClickOnTreeId( id ) {
	var w, d, el, old;
	try {
		w = top.treefrm;
		d = w && w.document;
	} catch ( e ) {
		return false; // no tree frame, or one this page may not reach
	}
	if ( !d || !d.getElementById ) {
		return false;
	}
	el = d.getElementById( id );
	old = w.treeSelectedElement;
	if ( !el ) {
		return false;
	}
	if ( old && old !== el ) {
		old.className = old.className.replace( /(^|\s)treeSelected(?=\s|$)/g, '' );
		old.style.backgroundColor = '';
		old.style.color = '';
	}
	if ( !/(^|\s)treeSelected(\s|$)/.test( el.className ) ) {
		el.className = ( el.className ? el.className + ' ' : '' ) + 'treeSelected';
	}
	// inline too, since the tree page need not load main.css
	el.style.backgroundColor = '#F9D5A0';
	el.style.color = '#000000';
	w.treeSelectedElement = el;

	var r = el.getBoundingClientRect(), h = w.innerHeight || d.documentElement.clientHeight;
	if ( el.scrollIntoView && ( r.top < 0 || r.bottom > h ) ) {
		el.scrollIntoView( false );
	}
	return true;
}
