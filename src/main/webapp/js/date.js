/*
 * date.js - a small date picker.
 *
 * show_calendar('form.field')  opens a month calendar under the text field named field of the
 *                              form named form (or the first field of that name in the page).
 *                              Picking a day writes it as MM/dd/yyyy and closes the calendar;
 *                              <, > change the month; Escape, x or a click elsewhere close it.
 *                              It opens at the month of the date already in the field (M/d/yyyy),
 *                              else at today.
 */
var date_box = null;

function date_close() {
	if ( date_box && date_box.parentNode ) {
		date_box.parentNode.removeChild( date_box );
	}
	date_box = null;
}

function date_pad( n ) {
	return ( n < 10 ? '0' : '' ) + n;
}

function show_calendar( target ) {
	var s = String( target ), dot = s.lastIndexOf( '.' );
	var frmName = dot < 0 ? '' : s.substring( 0, dot ), name = s.substring( dot + 1 );
	var frm = frmName ? ( document.forms[ frmName ] || document.getElementsByName( frmName )[0] ) : null;
	var field = ( frm && frm.elements && frm.elements[ name ] ) || document.getElementsByName( name )[0];
	if ( !field || field.disabled ) {
		return;
	}
	if ( field.length && !field.tagName ) {
		field = field[0]; // several fields share the name
	}
	date_close();

	var m = /^\s*(\d{1,2})\/(\d{1,2})\/(\d{4})\s*$/.exec( field.value );
	var shown = m ? new Date( +m[3], m[1] - 1, 1 ) : new Date();
	var picked = m ? new Date( +m[3], m[1] - 1, +m[2] ) : null;
	shown.setDate( 1 );

	var box = date_box = document.createElement( 'div' );
	box.className = 'calendar';
	var r = field.getBoundingClientRect();
	box.style.position = 'absolute';
	box.style.zIndex = 1001;
	box.style.left = ( r.left + ( window.pageXOffset || 0 ) ) + 'px';
	box.style.top = ( r.bottom + ( window.pageYOffset || 0 ) + 2 ) + 'px';
	box.onmousedown = function ( e ) { e.stopPropagation(); };
	document.body.appendChild( box );

	function cell( row, text, cls, onclick ) {
		var c = row.insertCell( -1 );
		c.appendChild( document.createTextNode( text ) );
		if ( cls ) { c.className = cls; }
		if ( onclick ) { c.onclick = onclick; }
		return c;
	}

	function draw() {
		var months = [ 'January', 'February', 'March', 'April', 'May', 'June', 'July',
			'August', 'September', 'October', 'November', 'December' ];
		var y = shown.getFullYear(), mo = shown.getMonth(), today = new Date();
		var t = document.createElement( 'table' ), row, d, i;
		t.cellSpacing = 0;

		row = t.insertRow( -1 );
		cell( row, '<', 'calNav', function () { shown.setMonth( mo - 1 ); draw(); } );
		cell( row, months[mo] + ' ' + y, 'calTitle' ).colSpan = 5;
		cell( row, '>', 'calNav', function () { shown.setMonth( mo + 1 ); draw(); } );

		row = t.insertRow( -1 );
		var names = [ 'Su', 'Mo', 'Tu', 'We', 'Th', 'Fr', 'Sa' ];
		for ( i = 0; i < 7; i++ ) {
			cell( row, names[i], 'calHead' );
		}

		var first = new Date( y, mo, 1 ).getDay(), days = new Date( y, mo + 1, 0 ).getDate();
		row = t.insertRow( -1 );
		for ( i = 0; i < first; i++ ) {
			cell( row, '', '' );
		}
		for ( d = 1; d <= days; d++ ) {
			if ( row.cells.length == 7 ) {
				row = t.insertRow( -1 );
			}
			var cls = 'calDay';
			if ( picked && picked.getFullYear() == y && picked.getMonth() == mo && picked.getDate() == d ) {
				cls += ' calPicked';
			} else if ( today.getFullYear() == y && today.getMonth() == mo && today.getDate() == d ) {
				cls += ' calToday';
			}
			cell( row, String( d ), cls, ( function ( day ) {
				return function () {
					field.value = date_pad( mo + 1 ) + '/' + date_pad( day ) + '/' + y;
					date_close();
					if ( typeof field.onchange == 'function' ) {
						field.onchange();
					}
				};
			} )( d ) );
		}
		while ( row.cells.length < 7 ) {
			cell( row, '', '' );
		}
		row = t.insertRow( -1 );
		cell( row, 'x', 'calNav', date_close ).colSpan = 7;

		box.innerHTML = '';
		box.appendChild( t );
	}
	draw();
}

document.addEventListener( 'mousedown', function () {
	date_close();
}, false );

document.addEventListener( 'keydown', function ( e ) {
	if ( e.keyCode == 27 ) {
		date_close();
	}
}, false );
