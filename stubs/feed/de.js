[
	{"title": "Beispiel Uhr", "message": "Eine einfache Uhr vom selben Hersteller.", "pkg": "com.example.clock"}
]
