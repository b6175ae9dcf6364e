[
	{"title": "Example Clock", "message": "A simple clock app from the same maker.", "pkg": "com.example.clock"},
	{"title": "Example Weather", "message": "Weather at a glance.", "pkg": "com.example.weather"}
]
