[playlist]
NumberOfEntries=2
File1=http://127.0.0.1:8157/stream.ogg
Title1=Station stream
Length1=-1
File2=http://127.0.0.1:8157/stream.ogg?backup
Title2=Station stream (backup)
Length2=-1
Version=2
