/*
 * slib.js - choosing drive extents.
 *
 * Extents are named ext_<pd>_<ext>; a selection is posted as "ext_<pd>_<ext>;ext_<pd>_<ext>".
 * A drive gives at most one extent to a selection: choosing an extent drops any other extent of
 * the same drive. Only free extents (drawn black) can be chosen.
 *
 * 1. Cells drawn by the server (LdAction migration/rebuild): <td id=<att>_<pdIdx>_<extIdx>
 *    axis=ext_<pd>_<ext>> inside the page, with a hidden field named <att>.
 *    selChk(cellId)                toggles that cell (red = selected) and rewrites field <att>;
 *                                  only cells the server made clickable (with a link) get selected.
 *    selByAxis(att, pdID, extID)   selects the cell of <att> whose axis is ext_<pdID>_<extID>.
 *    selectedCount(att)            how many cells of <att> are selected.
 *
 * 2. Drives drawn by script (LdWizard step 3, SdAction): PDSetGraphic holds PDGraphic drives,
 *    each holding ExtGraphic extents; see the methods below. Every change of the selection
 *    also writes getExtList() into the page's fields named physicalDrive and calls the page's
 *    ext_onSelectOrNot(), if it has one.
 */

/* ---- 1. server-drawn cells ---- */

function slib_cells( att ) {
	var all = document.getElementsByTagName( 'td' ), out = [], re = /^(.*)_\d+_\d+$/, m;
	for ( var i = 0; i < all.length; i++ ) {
		m = re.exec( all[i].id );
		if ( m && m[1] == att && all[i].getAttribute( 'axis' ) ) {
			out.push( all[i] );
		}
	}
	return out;
}

function slib_mark( cell, on ) {
	if ( on ) {
		cell.setAttribute( 'data-sel', '1' );
		cell.style.backgroundColor = 'red';
		cell.style.color = '#FFFFFF';
	} else {
		cell.removeAttribute( 'data-sel' );
		cell.style.backgroundColor = '';
		cell.style.color = '';
	}
}

function slib_store( att ) {
	var cells = slib_cells( att ), list = [], i;
	for ( i = 0; i < cells.length; i++ ) {
		if ( cells[i].getAttribute( 'data-sel' ) ) {
			list.push( cells[i].getAttribute( 'axis' ) );
		}
	}
	var f = document.getElementsByName( att );
	for ( i = 0; i < f.length; i++ ) {
		if ( f[i].type == 'hidden' ) {
			f[i].value = list.join( ';' );
		}
	}
	return list.length;
}

function selChk( cellId ) {
	var cell = document.getElementById( cellId ), m = /^(.*)_(\d+)_\d+$/.exec( cellId );
	if ( !cell || !m ) {
		return;
	}
	var att = m[1], on = !cell.getAttribute( 'data-sel' );
	if ( on && !cell.getElementsByTagName( 'a' ).length ) {
		return; // the server links only the free extents
	}
	if ( on ) {
		var cells = slib_cells( att ), prefix = att + '_' + m[2] + '_';
		for ( var i = 0; i < cells.length; i++ ) {
			if ( cells[i].id.indexOf( prefix ) == 0 ) {
				slib_mark( cells[i], false ); // one extent per drive
			}
		}
	}
	slib_mark( cell, on );
	slib_store( att );
}

function selByAxis( att, pdID, extID ) {
	var cells = slib_cells( att ), axis = 'ext_' + pdID + '_' + extID;
	for ( var i = 0; i < cells.length; i++ ) {
		if ( cells[i].getAttribute( 'axis' ) == axis ) {
			if ( !cells[i].getAttribute( 'data-sel' ) ) {
				selChk( cells[i].id );
			}
			return true;
		}
	}
	return false;
}

function selectedCount( att ) {
	var cells = slib_cells( att ), n = 0;
	for ( var i = 0; i < cells.length; i++ ) {
		if ( cells[i].getAttribute( 'data-sel' ) ) {
			n++;
		}
	}
	return n;
}

/* ---- 2. script-drawn drives ---- */

// Capacity in bytes as text with the largest decimal unit, two decimals, like the server's
// computeCapacityWithUnit: 500107862016 -> "500.10 GB".
function slib_size( bytes ) {
	var units = [ 'B', 'KB', 'MB', 'GB', 'TB', 'PB' ], i = 0, v = Number( bytes );
	while ( v >= 1000 && i < units.length - 1 ) {
		v /= 1000;
		i++;
	}
	return i == 0 ? v + ' B' : ( Math.floor( v * 100 ) / 100 ).toFixed( 2 ) + ' ' + units[i];
}

function slib_text( el, text ) {
	if ( typeof overlib_setText == 'function' ) {
		overlib_setText( el, text );
	} else {
		el.textContent = String( text ).replace( /<br\s*\/?>/gi, ' ' );
	}
}

// id 'ext_<pd>_<ext>'; arrayID the logical drive it belongs to ('255' = none); capacity and
// available size in bytes; color black (free), blue or green (assigned), orange (spare) or
// gray (invalid); text and title may hold <br>; operable: whether the user may click it.
function ExtGraphic( id, arrayID, capacity, available, color, text, title, operable ) {
	this.id = id;
	this.arrayID = String( arrayID );
	this.capacity = Number( capacity );
	this.available = Number( available );
	this.color = color;
	this.text = text;
	this.title = title;
	this.operable = !!operable;
	this.selected = false;
	this.pd = null;
	this.cell = null;
}

ExtGraphic.prototype.isFree = function () {
	return this.color == 'black';
};

ExtGraphic.prototype.isLast = function () {
	var e = this.pd.exts;
	return e[e.length - 1] === this;
};

// id 'pd_<pd>', capacity in bytes, port number of the drive
function PDGraphic( id, capacity, portNo ) {
	this.id = id;
	this.capacity = Number( capacity );
	this.portNo = portNo;
	this.exts = [];
	this.visible = true;
	this.table = null;
}

PDGraphic.prototype.addEXT = function ( ext ) {
	ext.pd = this;
	this.exts.push( ext );
};

function PDSetGraphic() {
	this.pds = [];
	this.minSize = 0;       // extents smaller than this cannot be chosen (showArrayIdMinSize)
	this.arrayId = null;    // and must be unassigned or belong to this logical drive
	this.field = 'physicalDrive';
	this.box = null;
}

PDSetGraphic.prototype.addPD = function ( pd ) {
	for ( var i = 0; i < this.pds.length; i++ ) {
		if ( this.pds[i].id == pd.id ) {
			return; // a drive listed twice is drawn once
		}
	}
	this.pds.push( pd );
};

PDSetGraphic.prototype.each = function ( fn ) {
	for ( var i = 0; i < this.pds.length; i++ ) {
		for ( var j = 0; j < this.pds[i].exts.length; j++ ) {
			fn.call( this, this.pds[i].exts[j], this.pds[i] );
		}
	}
};

// An extent the set may choose: free, on a shown drive, big enough and not another drive's.
PDSetGraphic.prototype.canUse = function ( ext ) {
	return ext.isFree() && ext.pd.visible && ext.available >= this.minSize &&
		( this.arrayId == null || ext.arrayID == '255' || ext.arrayID == 'null' ||
		  ext.arrayID == '' || ext.arrayID == String( this.arrayId ) );
};

PDSetGraphic.prototype.isOperable = function () {
	var op = false;
	this.each( function ( e ) { op = op || e.operable; } );
	return op;
};

PDSetGraphic.prototype.setSel = function ( ext, on ) {
	if ( on ) {
		for ( var i = 0; i < ext.pd.exts.length; i++ ) {
			ext.pd.exts[i].selected = false; // one extent per drive
		}
	}
	ext.selected = on;
};

// Redraws the selection, writes the fields and, if the selection changed, tells the page.
// A set nobody may click (the drives of an existing logical drive) is selected by the page
// script, which then sets the size fields itself, so it does not call ext_onSelectOrNot.
PDSetGraphic.prototype.changed = function ( before ) {
	var list = this.getExtList(), f = document.getElementsByName( this.field ), i;
	this.each( function ( e ) {
		if ( e.cell ) {
			var use = this.canUse( e ) && e.operable;
			e.cell.className = 'ext' + ( e.selected ? ' extSel' : '' ) + ( use ? ' extUse' : '' );
			e.cell.style.backgroundColor = e.selected ? 'red' : '';
			e.cell.style.color = e.selected ? '#FFFFFF' : '';
			e.cell.style.cursor = use ? 'pointer' : 'default';
		}
	} );
	for ( i = 0; i < this.pds.length; i++ ) {
		if ( this.pds[i].table ) {
			this.pds[i].table.style.display = this.pds[i].visible ? '' : 'none';
		}
	}
	for ( i = 0; i < f.length; i++ ) {
		if ( f[i].type == 'hidden' ) {
			f[i].value = list;
		}
	}
	if ( before !== undefined && before != list && this.isOperable() &&
		 typeof window.ext_onSelectOrNot == 'function' ) {
		window.ext_onSelectOrNot();
	}
};

// "ext_<pd>_<ext>;ext_<pd>_<ext>" of the chosen extents, in drive order; "" for none.
PDSetGraphic.prototype.getExtList = function () {
	var list = [];
	this.each( function ( e ) {
		if ( e.selected ) {
			list.push( e.id );
		}
	} );
	return list.join( ';' );
};

PDSetGraphic.prototype.getSelectedCount = function () {
	var n = 0;
	this.each( function ( e ) { if ( e.selected ) { n++; } } );
	return n;
};

PDSetGraphic.prototype.getSelectedCountPd = function () {
	var n = 0;
	for ( var i = 0; i < this.pds.length; i++ ) {
		for ( var j = 0; j < this.pds[i].exts.length; j++ ) {
			if ( this.pds[i].exts[j].selected ) {
				n++;
				break;
			}
		}
	}
	return n;
};

// Smallest available size (bytes) among the chosen extents; 0 when none is chosen.
PDSetGraphic.prototype.getMinSizeInSelected = function () {
	var min = -1;
	this.each( function ( e ) {
		if ( e.selected && ( min < 0 || e.available < min ) ) {
			min = e.available;
		}
	} );
	return min < 0 ? 0 : min;
};

// True when a chosen extent is not the last one of its drive: only the last extent of a drive
// can be split, so such a logical drive must take the whole extent (maximum capacity).
PDSetGraphic.prototype.onlyUseMaxSize = function () {
	var only = false;
	this.each( function ( e ) { only = only || ( e.selected && !e.isLast() ); } );
	return only;
};

// Chooses an extent on every shown drive that has none chosen yet: its largest usable free
// extent (the later one on a tie). Returns !onlyUseMaxSize(): true when every chosen extent is
// the last of its drive, so a smaller size may still be given.
PDSetGraphic.prototype.selectAllPDs = function () {
	var before = this.getExtList();
	for ( var i = 0; i < this.pds.length; i++ ) {
		var pd = this.pds[i], best = null, has = false;
		for ( var j = 0; j < pd.exts.length; j++ ) {
			var e = pd.exts[j];
			has = has || e.selected;
			if ( this.canUse( e ) && ( !best || e.available >= best.available ) ) {
				best = e;
			}
		}
		if ( !has && best ) {
			this.setSel( best, true );
		}
	}
	this.changed( before );
	return !this.onlyUseMaxSize();
};

// Chooses exactly the extents in list ("ext_<pd>_<ext>;..."), skipping those it may not use.
PDSetGraphic.prototype.selectExts = function ( list ) {
	var before = this.getExtList(), want = ';' + String( list || '' ) + ';';
	this.each( function ( e ) { e.selected = false; } );
	this.each( function ( e ) {
		if ( want.indexOf( ';' + e.id + ';' ) >= 0 && this.canUse( e ) ) {
			this.setSel( e, true );
		}
	} );
	this.changed( before );
};

PDSetGraphic.prototype.reset = function () {
	var before = this.getExtList();
	this.each( function ( e ) { e.selected = false; } );
	this.changed( before );
};

// Shows every drive and lifts the size and logical drive limits of showArrayIdMinSize.
PDSetGraphic.prototype.showAllPds = function () {
	this.minSize = 0;
	this.arrayId = null;
	for ( var i = 0; i < this.pds.length; i++ ) {
		this.pds[i].visible = true;
	}
	this.changed( this.getExtList() );
};

// Hides every drive; hidden drives lose their chosen extents.
PDSetGraphic.prototype.hideAllPds = function () {
	var before = this.getExtList();
	for ( var i = 0; i < this.pds.length; i++ ) {
		this.pds[i].visible = false;
		for ( var j = 0; j < this.pds[i].exts.length; j++ ) {
			this.pds[i].exts[j].selected = false;
		}
	}
	this.changed( before );
};

// Shows only the drives with a free extent of at least minSize bytes that is unassigned or
// belongs to logical drive arrayId (a dedicated spare for it), and allows only such extents.
PDSetGraphic.prototype.showArrayIdMinSize = function ( arrayId, minSize ) {
	var before = this.getExtList(), i, j;
	this.arrayId = arrayId;
	this.minSize = Number( minSize ) || 0;
	for ( i = 0; i < this.pds.length; i++ ) {
		this.pds[i].visible = true;
	}
	for ( i = 0; i < this.pds.length; i++ ) {
		var pd = this.pds[i], ok = false;
		for ( j = 0; j < pd.exts.length; j++ ) {
			ok = ok || this.canUse( pd.exts[j] );
		}
		pd.visible = ok;
	}
	this.each( function ( e ) {
		if ( e.selected && !this.canUse( e ) ) {
			e.selected = false;
		}
	} );
	this.changed( before );
};

// Draws the drives where the calling script stands (or at the end of the page) as rows of
// extent blocks sized by capacity; clicking a usable block chooses or drops it.
PDSetGraphic.prototype.drawInBeSelected = function () {
	var self = this, box = document.createElement( 'div' ), here = document.currentScript;
	box.className = 'pdSet';
	if ( here && here.parentNode ) {
		here.parentNode.insertBefore( box, here );
	} else {
		document.body.appendChild( box );
	}
	this.box = box;

	function td( row, cls, text ) {
		var c = row.insertCell( -1 );
		if ( cls ) { c.className = cls; }
		if ( text != null ) { slib_text( c, text ); }
		return c;
	}

	if ( this.pds.length == 0 ) {
		box.appendChild( document.createTextNode( 'No drive available.' ) );
		return;
	}
	for ( var i = 0; i < this.pds.length; i++ ) {
		var pd = this.pds[i], t = document.createElement( 'table' ), row, c, j;
		t.className = 'pd';
		t.width = '100%';
		row = t.insertRow( -1 );
		c = td( row, 'pdHead' );
		c.colSpan = Math.max( 1, pd.exts.length );
		var img = document.createElement( 'img' );
		img.src = 'icons/disk.gif';
		c.appendChild( img );
		c.appendChild( document.createTextNode( ' Drive on Port ' + pd.portNo + ' - ' +
			slib_size( pd.capacity ) ) );
		row = t.insertRow( -1 );
		if ( pd.exts.length == 0 ) {
			td( row, 'ext', 'Offline' ).style.borderColor = 'gray';
		}
		for ( j = 0; j < pd.exts.length; j++ ) {
			var e = pd.exts[j];
			c = e.cell = td( row, 'ext', e.text );
			c.id = e.id;
			c.style.borderColor = e.color;
			if ( pd.capacity > 0 ) {
				c.width = Math.max( 1, Math.floor( e.capacity * 100 / pd.capacity ) ) + '%';
			}
			c.onclick = ( function ( ext ) {
				return function () {
					if ( !ext.operable || !self.canUse( ext ) ) {
						return;
					}
					var before = self.getExtList();
					self.setSel( ext, !ext.selected );
					self.changed( before );
				};
			} )( e );
			c.onmouseover = ( function ( ext ) {
				return function () {
					if ( typeof showTip == 'function' && ext.title ) { showTip( ext.title ); }
				};
			} )( e );
			c.onmouseout = function () {
				if ( typeof hideTip == 'function' ) { hideTip(); }
			};
		}
		pd.table = t;
		box.appendChild( t );
	}

	var legend = document.createElement( 'table' ), lrow = legend.insertRow( -1 );
	legend.className = 'legend';
	var keys = [ [ 'red', 'Selected' ], [ 'black', 'Available' ], [ 'blue', 'Assigned' ],
		[ 'orange', 'Spare' ], [ 'gray', 'Invalid' ] ];
	for ( i = 0; i < keys.length; i++ ) {
		td( lrow, 'legendKey' ).style.backgroundColor = keys[i][0];
		td( lrow, 'legendText', keys[i][1] );
	}
	box.appendChild( legend );
	this.changed();
};
