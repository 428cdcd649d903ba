package app.suppliers

/** LocalMediaPlugin's name for the kind-indexed suppliers of app.sqlite.ValueFactory (kinds 17 and 18 read the clock). */
typealias IndexedSupplier = app.sqlite.ValueFactory
