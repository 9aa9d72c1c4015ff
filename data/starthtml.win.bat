start MotifMarker.out.html
